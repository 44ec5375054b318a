/*
 * Event for a discovered device that reports a name and server metadata; DeviceManager uses it to
 * add or update the matching device and mark it connected.
 */
package com.bravoro.hexlink.device.message;

import bravoro.sbrc.client.ServerMetadata;

import java.net.InetSocketAddress;

public class SbrcDeviceFoundMessage extends BaseDeviceMessage {
    public final String name;
    public final ServerMetadata metadata;

    public SbrcDeviceFoundMessage(InetSocketAddress address, String name, ServerMetadata metadata) {
        super(address);
        this.name = name;
        this.metadata = metadata;
    }
}
