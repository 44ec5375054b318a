/*
 * Treats any host that accepts a TCP connection on port 7766 within 750 ms as a CHANGHONG device.
 * It reports a fixed device name without a network call and creates a ChangHongRemote that ignores
 * the route device and listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.changhong.ChangHongRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class ChanghongProbe extends DeviceProbe {
    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // Nothing is sent or read, so any service listening on 7766 matches; HonorProbe uses the
        // same port but also needs an HTTP 200.
        return socketProbe(address, mode);
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.CHANGHONG;
    }

    @Override
    protected final int getPort() {
        return 7766;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("长虹");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new ChangHongRemote();
    }
}
