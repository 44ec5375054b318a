/*
 * Detects a device with an HTTP GET of /remote?key=0 on port 7766 and counts it only on status
 * 200. It then reports the HONOR vendor, a fixed device name and a new HonorRemote.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.honor.HonorRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class HonorProbe extends DeviceProbe {
    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // A host that answers this request accepts TCP on 7766, which is all ChanghongProbe
        // checks, so discoverAll can return both results for one address.
        return httpProbe("GET", address, "/remote?key=0");
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.HONOR;
    }

    @Override
    protected final int getPort() {
        return 7766;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("华为荣耀");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new HonorRemote();
    }
}
