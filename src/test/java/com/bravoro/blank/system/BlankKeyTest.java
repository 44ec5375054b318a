package com.bravoro.blank.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.discovery.ProbeRegistry;
import com.bravoro.blank.system.util.TvVendor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

/** Job: send a key to each brand that sends keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlankKeyTest {

    private StandInTv tv;
    private final String shellSetting = System.getProperty("blanksystem.shell.dir");

    @After
    public void stop() throws Exception {
        if (tv != null) tv.close();
        BlankDiscoveryTest.restore("blanksystem.shell.dir", shellSetting);
    }

    private static BlankSystem newSystem() {
        return new BlankSystem() {
            @Override
            public void onAddressUpdated(InetAddress addr) {
            }

            @Override
            public void onConnected(SocketAddress remote, ConnectReason cause) {
            }

            @Override
            public void onDisconnected(SocketAddress remote, DisconnectReason cause) {
            }
        };
    }

    /** Connects the brand's peer the way a reconnect does, sends the key, returns what the TV got. */
    private String sendKey(Brand brand, TvVendor vendor, int keyCode, String expected) throws Exception {
        tv = StandInTv.start(brand);
        BlankSystem system = newSystem();
        DeviceProbe probe = ProbeRegistry.findProbe(vendor);
        InetSocketAddress address = new InetSocketAddress(tv.address, brand.port);
        assertTrue(brand + " probed", probe.probe(address, DeviceProbe.ProbeMode.CONNECT));
        BlankPeer peer = probe.createSystem(null, system);
        assertTrue(brand + " connected", peer.connect(address.getAddress(), address.getPort()));
        system.attachPeer(peer, PeerListener.ConnectReason.USER_CONNECT);
        system.sendKey(keyCode).get(10, TimeUnit.SECONDS);
        String got = tv.await(expected);
        peer.close();
        tv.close();
        tv = null;
        return got;
    }

    @Test
    public void sendsAKeyToEachBrand() throws Exception {
        System.setProperty("blanksystem.shell.dir", new java.io.File("stubs/adb").getAbsolutePath());
        assertEquals("key:WASU_HOME", sendKey(Brand.BAIDUYING, TvVendor.BAIDUYING, KeyEvent.KEYCODE_HOME, "key:WASU_HOME"));
        assertEquals("key:18", sendKey(Brand.CHANGHONG, TvVendor.CHANGHONG, KeyEvent.KEYCODE_DPAD_UP, "key:"));
        assertEquals("key:19", sendKey(Brand.HIMEDIA, TvVendor.HIMEDIA, KeyEvent.KEYCODE_DPAD_UP, "key:19"));
        assertEquals("key:19", sendKey(Brand.HONOR, TvVendor.HONOR, KeyEvent.KEYCODE_DPAD_UP, "key:19"));
        assertEquals("key:1", sendKey(Brand.IQIYI, TvVendor.IQIYI, KeyEvent.KEYCODE_HOME, "key:"));
        assertEquals("key:up", sendKey(Brand.LETV, TvVendor.LETV, KeyEvent.KEYCODE_DPAD_UP, "key:"));
        assertEquals("key:19", sendKey(Brand.MAGICBOX, TvVendor.MAGICBOX, KeyEvent.KEYCODE_DPAD_UP, "key:"));
        assertEquals("key:149>>19", sendKey(Brand.TCL, TvVendor.TCLTV, KeyEvent.KEYCODE_HOME, "key:"));
        assertEquals("key:KEY_UP", sendKey(Brand.HISENSE, TvVendor.HISENSE_WECHAT, KeyEvent.KEYCODE_DPAD_UP, "key:"));
        assertEquals("key:19", sendKey(Brand.ADB, TvVendor.ADB, KeyEvent.KEYCODE_DPAD_UP, "key:"));
    }
}
