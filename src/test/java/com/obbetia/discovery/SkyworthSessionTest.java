package com.obbetia.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.BlankSystem;
import com.bravoro.blank.system.action.NameAction;
import com.bravoro.blank.system.action.TypeAction;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.skytv.SkyTvClient;
import com.bravoro.blank.system.skytv.SkyTvDiscovery;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.blank.system.util.TvVendor;
import com.google.common.collect.ImmutableSet;
import com.obbetia.core.session.ConnectionManager;
import com.obbetia.discovery.result.CommandManager;
import com.velraria.connect.ConnectCallbackAdapter;
import com.velraria.connect.Device;
import com.velraria.connect.DeviceManager;
import com.velraria.connect.DisconnectThread;
import com.velraria.connect.TvConnectCallbackAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job: Skyworth discovery over both UDP protocols, connect, commands, disconnect, a switch to a
 * second TV and back; with the key, launch and uninstall that the Skyworth peer sends as commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkyworthSessionTest {

    private StandInTv tv, other;
    private final LinkedBlockingQueue<SocketAddress> connected = new LinkedBlockingQueue<>();

    private final BlankSystem system = new BlankSystem() {
        @Override
        public void onAddressUpdated(InetAddress addr) {
        }

        @Override
        public void onConnected(SocketAddress remote, ConnectReason cause) {
            connected.add(remote);
        }

        @Override
        public void onDisconnected(SocketAddress remote, DisconnectReason cause) {
        }
    };

    @After
    public void stop() throws Exception {
        tv.close();
        other.close();
    }

    /** Waits for the teardowns of the link that a switch of TVs lets go, which run on their own threads. */
    private static void awaitTeardown() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DisconnectThread) thread.join(10000);
        }
    }

    @Test
    public void discoversConnectsCommandsAndDisconnects() throws Exception {
        // the fixed search addresses point at this machine (unless a run already set the group):
        // the group at the stand-in, the broadcast at a second one
        String host = System.getProperty("obbetia.multicast.address", StandInTv.host(Brand.SKYWORTH));
        System.setProperty("obbetia.multicast.address", host);
        System.setProperty("obbetia.broadcast.address", "127.0.62.2");
        tv = StandInTv.start(Brand.SKYWORTH, host);
        other = StandInTv.start(Brand.SKYWORTH, "127.0.62.2");

        // wired as the app's discovery start does
        SkyTvDiscovery discovery = new SkyTvDiscovery(system);
        system.scanner = discovery;
        DeviceManager manager = discovery.manager;
        ConnectionManager connectionManager = manager.connectorHolder.manager;
        connectionManager.dispatcher.channel = new ConnectCallbackAdapter(manager, discovery.listener);
        connectionManager.dispatcher.timeoutMs = 1000;
        connectionManager.new ConnectionWorker().run();
        CommandManager commandManager = manager.tvHolder.tvClient;
        commandManager.registry.request = new TvConnectCallbackAdapter(manager, discovery.listener);
        commandManager.registry.timeout = 1000;
        commandManager.new CommandWorker().run();
        // each search listens for its timeout, then ends
        connectionManager.dispatcher.worker.join(20000);
        commandManager.registry.thread.join(20000);

        Set<Integer> types = new HashSet<>();
        for (DeviceProbe.ProbeResult result : system.getDevices(tv.address)) {
            types.add(((Device) result.data).type);
        }
        // type 1 answered the "@str:" search, type 2 the JSON one
        assertEquals(ImmutableSet.of(1, 2), types);
        // a reply with multi-byte text (a Chinese TV name) is read whole
        byte[] reply = "{\"name\":\"\u5ba2\u5385\u7535\u89c6\"}".getBytes(StandardCharsets.UTF_8);
        assertEquals("\u5ba2\u5385\u7535\u89c6", new JsonMessage(reply, reply.length).get("name"));

        int found = system.getDevices(tv.address).size();
        system.restart(tv.address).get(20, TimeUnit.SECONDS);
        // every device found is connected before commands go out
        for (int i = 0; i < found; i++) {
            assertNotNull(connected.poll(20, TimeUnit.SECONDS));
        }
        assertEquals(ImmutableSet.of(TvVendor.SKYTV), system.getConnectedDeviceTypes());
        assertNotNull(tv.await("connect:ServerService"));
        assertNotNull(tv.await("connect:AliveService"));

        system.sendKey(KeyEvent.KEYCODE_HOME).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("input:SKY_COMMAND_INPUT_KEY_PRESS SKY_KEY_HOME"));
        commandManager.executeCommand("SKY_COMMAND_SET_VOLUME", "10");
        assertNotNull(tv.await("command:SKY_COMMAND_SET_VOLUME 10"));
        system.performFeature(new TypeAction(LaunchSpec.parse("com.sky.video/com.sky.video.Main")), null).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("command:SKY_COMMAND_START_APP {\"packageName\":\"com.sky.video\""));
        system.performFeature(new NameAction("com.sky.video"), null).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("command:SKY_COMMAND_UNINSTALL_APP com.sky.video"));

        // switched to the second TV, the first is let go; switched either way, the TV chosen
        // takes the keys once the link to the one before is torn down
        system.restart(other.address).get(20, TimeUnit.SECONDS);
        assertNotNull(tv.await("disconnect"));
        awaitTeardown();
        system.sendKey(KeyEvent.KEYCODE_BACK).get(10, TimeUnit.SECONDS);
        assertNotNull(other.await("input:SKY_COMMAND_INPUT_KEY_PRESS SKY_KEY_BACK"));
        system.restart(tv.address).get(20, TimeUnit.SECONDS);
        awaitTeardown();
        system.sendKey(KeyEvent.KEYCODE_MENU).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("input:SKY_COMMAND_INPUT_KEY_PRESS SKY_KEY_MENU"));

        // an event still queued when a peer is closed is dropped, not handed to the cleared listener
        SkyTvClient peer = new SkyTvClient((Device) system.getDevices(tv.address).iterator().next().data);
        assertTrue(peer.connect(tv.address, 0));
        manager.dispatchEvent("SKY_INFO_GET_PLAYDATA", "{\"volumeValue\":3}");
        peer.close();
        ShadowLooper.idleMainLooper();
        awaitTeardown();
    }
}
