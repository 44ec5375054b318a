/*
 * Common base for device events that carry the socket address of the device they describe.
 */
package com.bravoro.hexlink.device.message;

import java.net.InetSocketAddress;

public abstract class BaseDeviceMessage {
    public final InetSocketAddress address;

    protected BaseDeviceMessage(InetSocketAddress address) {
        this.address = address;
    }
}
