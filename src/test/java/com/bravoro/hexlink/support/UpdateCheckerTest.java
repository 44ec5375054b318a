package com.bravoro.hexlink.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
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
    public void aNewerVersionIsOfferedThenTheNextCheckSaysLatest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker.checkForUpdate(activity);
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).endsWith("2.4.2"));

        // within 15 minutes the server is not asked again
        int asked = server.requests.size();
        UpdateChecker.checkForUpdate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests.size());
    }
}
