/*
 * Detects a device with an HTTP OPTIONS request for / on port 8899 and counts it only on status
 * 200. It then reports the HIMEDIA vendor, a fixed device name and a HimediaRemote, built without
 * using the route device or listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.himedia.HimediaRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class HimediaProbe extends DeviceProbe {
    @Override
    protected final int getPort() {
        return 8899;
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.HIMEDIA;
    }

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // Any server on 8899 that answers OPTIONS with 200 matches; other statuses and connection
        // errors count as no match.
        return httpProbe("OPTIONS", address, "/");
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("海美迪");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new HimediaRemote();
    }
}
