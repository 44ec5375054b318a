package com.bravoro.hexlink.sync;

import android.content.SharedPreferences;

import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.http.CleanupTask;
import com.bravoro.hexlink.jsbridge.RegexFilter;
import com.bravoro.hexlink.jsbridge.SoftwareFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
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

    @Test
    public void cleanupSyncsTheListsIntoPreferencesAndLoadsThemBack() throws Exception {
        new CleanupTask().run();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME_SYNC_DATA", 0);
        assertTrue(prefs.getString("KEY_CAST_VIDEO_REGEX", "").contains("live\\\\.example"));
        assertTrue(prefs.getString("KEY_HEXLINK_JS", "").contains("hexlinkReady"));
        assertTrue(new RegexFilter().matches("http://live.example/cctv1"));
        assertFalse(new RegexFilter().matches("http://elsewhere.example/"));
        assertEquals("com.example.live", new SoftwareFilter().resolveAction("//{\"action\":\"com.example.live.PLAY\"}"));
        assertNull(new SoftwareFilter().resolveAction("//{\"action\":\"com.example.other.PLAY\"}"));
        assertTrue(ScreenConfig.pendingNames.contains("com.example.video0"));

        // after the start-up sync, a list with a non-string element is rejected whole; the next save keeps the good list
        CountDownLatch startSync = new CountDownLatch(1);
        HexlinkController.postNetwork(startSync::countDown);
        assertTrue(startSync.await(20, TimeUnit.SECONDS));
        assertFalse(SyncRegistry.items.get("KEY_WHITE_LIST".hashCode()).parse("[\"com.example.other\", 5]"));
        SyncManager.instance.saveAll();
        assertEquals("[\"com.example.live\",\"com.example.video0\"]", prefs.getString("KEY_WHITE_LIST", ""));

        // the next start reads the saved text back before anything is fetched
        RegexFilter.updatePatterns("[]");
        ScreenConfig.pendingNames.clear();
        SyncManager.instance.loadAll();
        assertTrue(new RegexFilter().matches("http://live.example/cctv5"));
        assertTrue(ScreenConfig.pendingNames.contains("com.example.live"));
    }
}
