/*
 * Treats any host that accepts a TCP connection on port 8001 within 750 ms as a KONKA device,
 * without sending data. It then supplies a fixed device name and a KonkaRemote created without the
 * route device or listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.konka.KonkaRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class KonkaProbe extends DeviceProbe {
    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // Only the connect is checked, so any unrelated service listening on 8001 is reported as
        // this vendor too.
        return socketProbe(address, mode);
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.KONKA;
    }

    @Override
    protected final int getPort() {
        return 8001;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("康佳电视");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new KonkaRemote();
    }
}
