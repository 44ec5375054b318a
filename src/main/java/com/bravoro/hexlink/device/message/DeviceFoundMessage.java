/*
 * Event that TvDevice posts each time a name is set, carrying the device address and the new name.
 */
package com.bravoro.hexlink.device.message;

import java.net.InetSocketAddress;

public class DeviceFoundMessage {
    public final InetSocketAddress address;
    public final String name;

    public DeviceFoundMessage(InetSocketAddress address, String name) {
        this.address = address;
        this.name = name;
    }
}
