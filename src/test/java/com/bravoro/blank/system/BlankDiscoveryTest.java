package com.bravoro.blank.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.network.NetworkScanner;
import com.bravoro.blank.system.util.TvVendor;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job: discover TVs of each brand, scan the subnet for hosts, name each TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlankDiscoveryTest {

    private final List<StandInTv> tvs = new ArrayList<>();
    private final List<InetAddress> updated = new ArrayList<>();
    private final String subnetSetting = System.getProperty("blanksystem.scan.subnet");

    private final BlankSystem system = new BlankSystem() {
        @Override
        public void onAddressUpdated(InetAddress addr) {
            synchronized (updated) {
                updated.add(addr);
            }
        }

        @Override
        public void onConnected(SocketAddress remote, ConnectReason cause) {
        }

        @Override
        public void onDisconnected(SocketAddress remote, DisconnectReason cause) {
        }
    };

    @After
    public void stopTvs() throws Exception {
        for (StandInTv tv : tvs) tv.close();
        restore("blanksystem.scan.subnet", subnetSetting);
    }

    static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    private StandInTv start(Brand brand) throws Exception {
        StandInTv tv = StandInTv.start(brand);
        tvs.add(tv);
        return tv;
    }

    private static void await(List<ListenableFuture<DeviceProbe.ProbeResult>> scans) throws Exception {
        Futures.successfulAsList(scans).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void discoversEachBrandAndNamesIt() throws Exception {
        Brand[] brands = {Brand.BAIDUYING, Brand.CHANGHONG, Brand.HIMEDIA, Brand.HONOR, Brand.IQIYI, Brand.KONKA,
                Brand.LETV, Brand.MAGICBOX, Brand.MITV, Brand.TCL, Brand.HISENSE, Brand.ADB};
        TvVendor[] vendors = {TvVendor.BAIDUYING, TvVendor.CHANGHONG, TvVendor.HIMEDIA, TvVendor.HONOR, TvVendor.IQIYI,
                TvVendor.KONKA, TvVendor.LETV, TvVendor.MAGICBOX, TvVendor.MITV, TvVendor.TCLTV, TvVendor.HISENSE_WECHAT, TvVendor.ADB};
        List<ListenableFuture<DeviceProbe.ProbeResult>> scans = new ArrayList<>();
        for (Brand brand : brands) {
            system.scanAddress(start(brand).address, DeviceProbe.ProbeMode.DISCOVERY, scans);
        }
        await(scans);
        for (int i = 0; i < brands.length; i++) {
            InetAddress address = tvs.get(i).address;
            assertTrue(brands[i] + " found", system.getDeviceTypes(address).contains(vendors[i]));
            assertTrue(updated.contains(address));
        }

        List<ListenableFuture<String>> names = new ArrayList<>();
        for (StandInTv tv : tvs) {
            for (DeviceProbe.ProbeResult result : system.getDevices(tv.address)) {
                ListenableFuture<String> name = result.probe.getDeviceName(result.address, system.executor);
                Futures.addCallback(name, new DeviceNameCallback(system, result), MoreExecutors.directExecutor());
                names.add(name);
            }
        }
        // the callbacks were added first, so they have run when all names are in
        Futures.successfulAsList(names).get(10, TimeUnit.SECONDS);
        DeviceProbe.ProbeResult mitv = system.getDevices(tvs.get(8).address).get(0);
        assertEquals(StandInTv.DEVICE_NAME, system.deviceNames.get(mitv.address));
        assertEquals("乐视盒子", system.deviceNames.get(system.getDevices(tvs.get(6).address).get(0).address));
    }

    @Test
    public void subnetScanProbesEveryLiveHost() throws Exception {
        start(Brand.MAGICBOX);
        start(Brand.MITV);
        // 127.0.0.8/30 holds exactly the hosts .9 and .10
        System.setProperty("blanksystem.scan.subnet", "127.0.0.8/30");
        List<InetAddress> candidates = NetworkScanner.getCandidateAddresses(RuntimeEnvironment.getApplication());
        assertEquals(2, candidates.size());

        @SuppressWarnings("unchecked")
        List<InetAddress> live = (List<InetAddress>) new CandidateScanTask(system, candidates).call();
        assertTrue(live.containsAll(candidates));
        new CandidateScanCallback(system).onSuccess(live);
        synchronized (system.pendingScans) {
            await(new ArrayList<>(system.pendingScans));
        }
        assertTrue(system.getDeviceTypes(tvs.get(0).address).contains(TvVendor.MAGICBOX));
        assertTrue(system.getDeviceTypes(tvs.get(1).address).contains(TvVendor.MITV));
    }

    @Test
    public void aHostThatNeverAnswersIsNoTv() throws Exception {
        // a host that takes the connection on a probe's port (MagicBox, ADB, HTTP) but never answers is no TV, not a hang
        InetAddress silent = InetAddress.getByName("127.0.0.200");
        try (ServerSocket magicBox = new ServerSocket(13510, 50, silent); ServerSocket adb = new ServerSocket(5555, 50, silent);
                ServerSocket http = new ServerSocket(4004, 50, silent)) {
            List<ListenableFuture<DeviceProbe.ProbeResult>> scans = new ArrayList<>();
            system.scanAddress(silent, DeviceProbe.ProbeMode.DISCOVERY, scans);
            await(scans);
            assertTrue(system.getDeviceTypes(silent).isEmpty());
        }
    }
}
