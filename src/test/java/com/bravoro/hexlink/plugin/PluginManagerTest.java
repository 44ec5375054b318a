package com.bravoro.hexlink.plugin;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.store.ExtensionAppLoader;
import com.bravoro.hexlink.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    final List<String> installing = Collections.synchronizedList(new ArrayList<String>());
    @Subscribe
    public void onEvent(SerialInstallSession.SessionItem item) {
        installing.add(item.name);
    }

    StandInTv tv;

    @After
    public void stop() throws Exception {
        HexlinkController.getInstance().disconnectDevice();
        if (tv != null) {
            tv.close();
        }
    }

    @Test
    public void missingPluginsFromTheExtensionListAreInstalledOneByOne() throws Exception {
        tv = StandInTv.start(StandInTv.Brand.MAGICBOX, "127.0.0.62");
        // found by the blank-system scan, as the device list offers it
        TvDevice device = new TvDevice(new InetSocketAddress(tv.address, tv.brand.port));
        device.setBlankSystem(true);
        TvRig.connectDevice(device, () -> HexlinkController.getBlankSystem().blankSystem.getDownloadSupport() != SupportTypes.SupportLevel.NO);

        new ExtensionAppLoader().run();
        SyncManager.find("KEY_HEXLINK_TV_HELPER_UPDATE_INFO").reload();
        assertEquals(31, MarketAppRegistry.get("bravoro.sbrc.services").versionCode);
        assertEquals(12, MarketAppRegistry.get("bravoro.sbrc.player").versionCode);

        EventBus.getDefault().register(this);
        try {
            PluginManager.rebuildSession();
            assertNotNull(tv.await("install:bravoro.sbrc.services http://apps.vendor.example/hexlink-tv/services.apk"));
            assertNotNull(tv.await("install:bravoro.sbrc.player"));
            assertNotNull(tv.await("install:bravoro.sbrc.ime"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("bravoro.sbrc.services", "bravoro.sbrc.player", "bravoro.sbrc.ime"), installing);
    }
}
