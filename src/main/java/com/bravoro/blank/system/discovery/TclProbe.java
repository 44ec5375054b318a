/*
 * Treats any host that accepts a TCP connection on port 6553 within 750 ms as a TCLTV device,
 * exchanging no data. It supplies a fixed device name and a TclTvClient created without the route
 * device or listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.tcltv.TclTvClient;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class TclProbe extends DeviceProbe {
    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // A refused or timed-out connect throws an IOException, which DeviceProbe.probe turns into
        // false.
        return socketProbe(address, mode);
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.TCLTV;
    }

    @Override
    protected final int getPort() {
        return 6553;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("TCL电视");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new TclTvClient();
    }
}
