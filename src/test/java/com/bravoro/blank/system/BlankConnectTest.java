package com.bravoro.blank.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.util.TvVendor;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job: connect with auto-reconnect, report found and connected brands, stop a scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlankConnectTest {

    private StandInTv tv;
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final BlankSystem system = new BlankSystem() {
        @Override
        public void onAddressUpdated(InetAddress addr) {
        }

        @Override
        public void onConnected(SocketAddress remote, ConnectReason cause) {
            events.add(cause);
        }

        @Override
        public void onDisconnected(SocketAddress remote, DisconnectReason cause) {
            events.add(cause);
        }
    };

    @After
    public void stop() throws Exception {
        // peers are let go first, so no reconnect outlives the test
        system.restart(InetAddress.getByName("127.0.0.99"));
        tv.close();
    }

    @Test
    public void connectsReconnectsAfterALostLinkAndStopsAScan() throws Exception {
        tv = StandInTv.start(Brand.MITV);
        BlankPeer peer = (BlankPeer) system.restart(tv.address).get(10, TimeUnit.SECONDS);
        assertEquals(TvVendor.MITV, peer.getType());
        assertEquals(PeerListener.ConnectReason.USER_CONNECT, events.poll(10, TimeUnit.SECONDS));
        assertEquals(ImmutableSet.of(TvVendor.MITV), system.getConnectedDeviceTypes());
        assertEquals(ImmutableSet.of(TvVendor.MITV), system.getDeviceTypes(tv.address));

        tv.dropClients();
        // the retry is scheduled before the loss is reported, so the two may come in either order
        assertEquals(ImmutableSet.of(PeerListener.DisconnectReason.NETWORK_FAILURE, PeerListener.ConnectReason.NETWORK_RECOVER),
                ImmutableSet.of(events.poll(10, TimeUnit.SECONDS), events.poll(10, TimeUnit.SECONDS)));
        assertEquals(ImmutableSet.of(TvVendor.MITV), system.getConnectedDeviceTypes());

        system.scanAddress(tv.address, DeviceProbe.ProbeMode.DISCOVERY, system.pendingScans);
        ArrayList<ListenableFuture<DeviceProbe.ProbeResult>> scans = new ArrayList<>(system.pendingScans);
        system.stopScan();
        assertTrue(system.pendingScans.isEmpty());
        for (ListenableFuture<DeviceProbe.ProbeResult> scan : scans) {
            assertTrue(scan.isDone());
        }
        assertEquals(BlankSystem.State.IDLE, system.state);
    }

    @Test
    public void restartFailsWhenNoTvAnswers() throws Exception {
        tv = StandInTv.start(Brand.MITV);
        try {
            system.restart(InetAddress.getByName("127.0.0.99")).get(20, TimeUnit.SECONDS);
            throw new AssertionError("connected");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
        assertTrue(system.getConnectedDeviceTypes().isEmpty());
    }
}
