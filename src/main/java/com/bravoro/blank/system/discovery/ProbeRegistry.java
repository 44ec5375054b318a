/*
 * Holds one instance of each discovery probe, and either looks one up by vendor or runs all of
 * them against one host in parallel. discoverAll submits one task per probe to the caller's
 * executor. Each task probes the host at that probe's own port, and the futures come back in the
 * same order as the PROBES array.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.util.TvVendor;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

public final class ProbeRegistry {

    private static final DeviceProbe[] PROBES = {
            new BaiduyingProbe(),
            new ChanghongProbe(),
            new HimediaProbe(),
            new HonorProbe(),
            new IqiyiProbe(),
            new KonkaProbe(),
            new LetvProbe(),
            new MagicBoxProbe(),
            new MiTvProbe(),
            new TclProbe(),
            new HisenseWechatProbe(),
            new AdbProbe(),
    };

    /**
     * A linear search that returns the first probe with the given vendor, or null. SkyTvProbe is
     * not in PROBES, so this never returns it.
     */
    public static DeviceProbe findProbe(TvVendor type) {
        for (final DeviceProbe probe : PROBES) {
            if (probe.getType() == type) {
                return probe;
            }
        }
        return null;
    }

    /**
     * Discover all devices by all supported probes.
     */
    public static List<ListenableFuture<DeviceProbe.ProbeResult>> discoverAll(final InetAddress address, ListeningExecutorService executor, final DeviceProbe.ProbeMode mode) {
        final ImmutableList.Builder<ListenableFuture<DeviceProbe.ProbeResult>> builder = new ImmutableList.Builder<>();
        for (final DeviceProbe probe : PROBES) {
            ListenableFuture<DeviceProbe.ProbeResult> future = executor.submit(new Callable<DeviceProbe.ProbeResult>() {
                @Override
                public final DeviceProbe.ProbeResult call() throws Exception {
                    final InetSocketAddress target = new InetSocketAddress(address, probe.getPort());
                    // A miss completes the future with null rather than failing it, so callers
                    // must skip null results. An exception other than IOException thrown by a
                    // probe fails that future.
                    if (probe.probe(target, mode)) {
                        return new DeviceProbe.ProbeResult(probe, target, null);
                    }
                    return null;
                }
            });
            builder.add(future);
        }
        return builder.build();
    }
}
