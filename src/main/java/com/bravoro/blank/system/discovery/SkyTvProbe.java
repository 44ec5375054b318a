/*
 * Supplies SKYTV support without any network check. probeDevice always reports a match, the port
 * is 0, the name is fixed, and createSystem wraps the given route Device in a SkyTvClient. It is
 * not in ProbeRegistry's PROBES array; INSTANCE provides one shared object.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.skytv.SkyTvClient;
import com.bravoro.blank.system.util.TvVendor;
import com.velraria.connect.Device;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class SkyTvProbe extends DeviceProbe {

    public static final SkyTvProbe INSTANCE = new SkyTvProbe();

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // No connection is made, so this returns true for any address and mode.
        return true;
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.SKYTV;
    }

    @Override
    protected final int getPort() {
        return 0;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("创维电视");
    }

    /**
     * mediaRouteDevice must be a Device, or the cast throws ClassCastException.
     */
    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new SkyTvClient((Device) mediaRouteDevice);
    }
}
