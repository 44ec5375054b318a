package com.bravoro.hexlink.plugin;

import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.store.ExtensionAppLoader;
import com.bravoro.hexlink.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty(HttpUtils.API_SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpUtils.API_SERVER_PROPERTY);
        server.stop();
    }

    final List<String> installing = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean ended = false;

    @Subscribe
    public void onEvent(SerialInstallSession.SessionItem item) {
        installing.add(item.name);
    }

    @Subscribe
    public void onEvent(SerialInstallSession.SessionMarker marker) {
        ended = true;
    }

    @Test
    public void missingPluginsFromTheExtensionListAreInstalledOneByOne() throws Exception {
        new ExtensionAppLoader().run();
        SyncManager.find("KEY_HEXLINK_TV_HELPER_UPDATE_INFO").reload();
        assertEquals(31, MarketAppRegistry.get("bravoro.sbrc.services").versionCode);
        assertEquals(12, MarketAppRegistry.get("bravoro.sbrc.player").versionCode);

        EventBus.getDefault().register(this);
        try {
            PluginManager.rebuildSession();
            for (int i = 0; i < 500 && !ended; i++) {
                Thread.sleep(20);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("bravoro.sbrc.services", "bravoro.sbrc.player", "bravoro.sbrc.ime"), installing);
        assertFalse(PluginManager.hasSession());
    }
}
