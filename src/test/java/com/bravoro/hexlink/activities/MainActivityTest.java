package com.bravoro.hexlink.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;
import com.bravoro.hexlink.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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

    private static Intent clickAndGetStarted(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(UserActivity.class.getName(), clickAndGetStarted(main, R.id.user_avatar).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(main, R.id.drawer_item_setting).getComponent().getClassName());
        assertEquals(ShareActivity.class.getName(), clickAndGetStarted(main, R.id.drawer_item_share_hexlink).getComponent().getClassName());
        Intent faq = clickAndGetStarted(main, R.id.drawer_item_faq);
        assertEquals(SingleWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://www.product-site.example/faq.html", faq.getStringExtra("EXTRA_START_URL"));
        assertEquals(R.string.cfg_faq, faq.getIntExtra("EXTRA_TITLE_RESOURCE_ID", 0));
        assertTrue((faq.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(CustomHybirdActivity.class.getName(), clickAndGetStarted(main, R.id.drawer_item_feedback).getComponent().getClassName());

        // the update check ends in an update dialog or a toast
        ShadowToast.reset();
        main.findViewById(R.id.drawer_item_check_update).performClick();
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof AlertDialog || ShadowToast.getLatestToast() != null);
    }

    private static void release(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theHeaderSettlesOpenOrShutWhenADragIsReleased() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = main.findViewById(R.id.content);

        // released while mostly open: it opens fully
        main.slideController.offset = 0.3f;
        release(content);
        assertEquals(0.0f, main.slideController.offset, 0.0f);

        // released while mostly shut: it collapses
        main.slideController.offset = 0.6f;
        release(content);
        assertEquals(main.slideController.maxOffset, main.slideController.offset, 0.0f);

        // at rest it is left alone
        release(content);
        assertEquals(main.slideController.maxOffset, main.slideController.offset, 0.0f);
    }
}
