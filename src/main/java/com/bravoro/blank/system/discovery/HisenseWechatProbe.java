/*
 * Detects a device with an HTTP GET of the fixed path below on port 7778 and counts it only on
 * status 200. It supplies the HISENSE_WECHAT vendor and a HisenseWechatRemote, and takes the
 * device name from DeviceProbe's default.
 */
package com.bravoro.blank.system.discovery;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.hisense.HisenseWechatRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class HisenseWechatProbe extends DeviceProbe {
    @Override
    protected final int getPort() {
        return 7778;
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.HISENSE_WECHAT;
    }

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        return httpProbe("GET", address, "/xxxxxx..controller");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new HisenseWechatRemote();
    }
}
