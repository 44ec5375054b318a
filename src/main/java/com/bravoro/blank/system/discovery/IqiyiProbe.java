/*
 * Treats any host that accepts a TCP connection on port 39621 within 750 ms as an IQIYI device,
 * with no data exchanged. It supplies a fixed device name and an IqiyiRemote that ignores the
 * route device and listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.iqiyi.IqiyiRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class IqiyiProbe extends DeviceProbe {
    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // The socket is closed through mode.closeSocket, so in CONNECT mode this check also calls
        // System.gc.
        return socketProbe(address, mode);
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.IQIYI;
    }

    @Override
    protected final int getPort() {
        return 39621;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("爱奇艺");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new IqiyiRemote();
    }
}
