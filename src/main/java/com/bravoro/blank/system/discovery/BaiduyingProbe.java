/*
 * Detects a device with an HTTP GET of /AVTransport.xml on port 4004 and counts it only on status
 * 200. It supplies the BAIDUYING vendor and a BaiduYingRemote, and the device name falls back to
 * DeviceProbe's default.
 */
package com.bravoro.blank.system.discovery;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.baidu.BaiduYingRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class BaiduyingProbe extends DeviceProbe {
    @Override
    protected final int getPort() {
        return 4004;
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.BAIDUYING;
    }

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        return httpProbe("GET", address, "/AVTransport.xml");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        // The route device and the listener are ignored.
        return new BaiduYingRemote();
    }
}
