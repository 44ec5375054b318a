/*
 * Event reporting a blank-system device at an address, together with its TV name; DeviceManager
 * adds a matching device or sets the flag on one it already has.
 */
package com.bravoro.hexlink.device.message;

import java.net.InetSocketAddress;

public class BlankSystemAvailableMessage extends BaseDeviceMessage {
    public final String tvName;

    public BlankSystemAvailableMessage(InetSocketAddress address, String tvName) {
        super(address);
        this.tvName = tvName;
    }

    @Override
    public String toString() {
        return "BlankSystemAvailableMessage{" +
                "tvName='" + tvName + ':' + address +
                '}';
    }
}
