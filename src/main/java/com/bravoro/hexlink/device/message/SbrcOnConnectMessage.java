/*
 * Event carrying only a socket address; its toString prints that address after a fixed class-name
 * prefix.
 */
package com.bravoro.hexlink.device.message;

import java.net.InetSocketAddress;

public class SbrcOnConnectMessage {
    public final InetSocketAddress address;

    public SbrcOnConnectMessage(InetSocketAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "SbrcOnConnectMessage:" + address;
    }
}
