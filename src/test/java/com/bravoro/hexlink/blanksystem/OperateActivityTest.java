package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.blanksystem.install.MiInstallGuideActivity;
import android.content.Intent;
import static org.junit.Assert.assertNotNull;
import java.time.Duration;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.common.BlankSystemType;
import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;
import com.bravoro.hexlink.OldTvs;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.ui.device.DeviceActivity;

import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: the blank-system remote sends keys and swipes to a TV without the helper, and installs the helper there. */
@RunWith(RobolectricTestRunner.class)
public class OperateActivityTest {
    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();
    private StandInTv tv;
    private ActivityController<OperateActivity> controller;
    /** Whether the test started from TvRig.start, which resetController undoes. */
    private boolean rigged;

    @After
    public void stop() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (rigged) TvRig.resetController();
        HexlinkController.getInstance().disconnectDevice();
        if (tv != null) tv.close();
    }

    /** Connects a stand-in MagicBox as the app does and waits for its blank system. */
    private TvDevice connectMagicBox() throws Exception {
        TvRig.awaitAutoConnect();
        tv = StandInTv.start(Brand.MAGICBOX);
        TvDevice device = new TvDevice(new InetSocketAddress(tv.address, Brand.MAGICBOX.port));
        TvRig.connectDevice(device, () -> device.blankSystem && !HexlinkController.getBlankSystem().getDevices().isEmpty());
        return device;
    }

    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void keysSwipesAndTheTvsTextInputReachTheMagicBox() throws Exception {
        TvDevice device = connectMagicBox();
        controller = Robolectric.buildActivity(OperateActivity.class).setup();
        OperateActivity screen = controller.get();
        assertEquals(BlankSystemType.MAGICBOX, screen.deviceType);

        screen.findViewById(R.id.btn_home).performClick();
        assertEquals("key:3", tv.await("key:3"));
        // a quick flick to the right is one D-pad right
        swipe(screen.findViewById(R.id.touch_view), 100, 400, 100 + ScreenConfig.ScreenMetrics.shortSide / 10f, 400);
        assertEquals("key:" + KeyEvent.KEYCODE_DPAD_RIGHT, tv.await("key:" + KeyEvent.KEYCODE_DPAD_RIGHT));

        // the TV asks for text: the dialog types it in as keys
        ImeStartPacket packet = new ImeStartPacket();
        EventBus.getDefault().post(new ImeEvent(ImeEvent.Type.IME_START, BlankSystemType.MAGICBOX, packet));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key:" + KeyEvent.KEYCODE_A, tv.await("key:" + KeyEvent.KEYCODE_A));

        // losing the TV sends the user to the device list
        HexlinkController.getInstance().disconnectDevice();
        device.setBlankSystem(false);
        assertEquals(DeviceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMagicBoxsTextInputOpensAndClosesTheDialog() throws Exception {
        connectMagicBox();
        controller = Robolectric.buildActivity(OperateActivity.class).setup();

        tv.imeStart("hello");
        OldTvs.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // prefilled with the text in the TV's input field
        assertEquals("hello", ((EditText) shadowOf(dialog).getView()).getText().toString());

        tv.imeFinish();
        OldTvs.until(() -> !dialog.isShowing());
    }

    @Test
    public void aWhiteListedBridgeIntentReachesTheMagicBox() throws Exception {
        TvRig.start();
        tv = StandInTv.start(Brand.MAGICBOX, TvRig.MAGICBOX_HOST);
        tv.apps.put("com.example.live", 1);
        TvRig.connect(tv.address, false, true);
        TvRig.until(() -> AppRegistry.findInstalledApp("com.example.live") != null);
        // as the web page's bridge hands on an intent whose action intent-filter.json lets through
        HexlinkController.getInstance().handleInputString("//{\"action\":\"com.example.live.PLAY\",\"packageName\":\"com.example.live\"}");
        assertNotNull(tv.await("launch:com.example.live"));
    }

    /**
     * A box of that brand without the helper, as the app finds it on the LAN, and OperateActivity
     * three seconds after it started, when it starts the helper's install.
     */
    private void startWithoutTheHelper(Brand brand, String host) throws Exception {
        rigged = true;
        TvRig.start();
        tv = StandInTv.start(brand, host);
        TvRig.connect(tv.address, false, true);
        // the helper as the start's sync found it on the update server
        OldTvs.until(() -> MarketAppRegistry.get("bravoro.sbrc.services") != null);
        controller = Robolectric.buildActivity(OperateActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aMagicBoxWithoutTheHelperGetsItInstalledAndStarted() throws Exception {
        startWithoutTheHelper(Brand.MAGICBOX, TvRig.MAGICBOX_HOST);
        assertNotNull(tv.await("install:bravoro.sbrc.services http://apps.vendor.example/hexlink-tv/services.apk"));
        OldTvs.until(() -> tv.received().contains("launch:bravoro.sbrc.services"));
        assertEquals(Integer.valueOf(31), tv.apps.get("bravoro.sbrc.services"));
    }

    @Test
    public void aMiTvWithoutTheHelperGetsItPushedAndTheGuideShown() throws Exception {
        startWithoutTheHelper(Brand.MITV, TvRig.MITV_HOST);
        assertNotNull(tv.await("apk:"));
        // once the package is on the TV, the guide shows how to confirm it there
        OldTvs.until(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            return next != null && MiInstallGuideActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
