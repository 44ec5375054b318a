package com.bravoro.hexlink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;

import java.net.InetAddress;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a TV box without the SBRC helper (the MagicBox stand-in) and on one that also
 * runs it: D-pad mode, mute, power off, the input source, and a key the helper relays.
 */
@RunWith(RobolectricTestRunner.class)
public class TvBoxControlTest {
    private final HexlinkController controller = HexlinkController.getInstance();
    private StandInTv box;
    private TvRig.SbrcTv helper;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void fresh() throws Exception {
        TvRig.start();
    }

    @After
    public void stop() throws Exception {
        if (helper != null) helper.stop();
        TvRig.resetController();
        box.close();
    }

    private static ControlActivity open() {
        return TvRig.open(ControlActivity.class);
    }

    /** Opens the control menu (ModeSelectorDialog) and returns its content. */
    private static View menu(ControlActivity control) {
        control.findViewById(R.id.control_menu).performClick();
        TvRig.idle();
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    @Test
    public void theDpadModeMuteAndPowerOffWorkTheBox() throws Exception {
        box = StandInTv.start(Brand.MAGICBOX, TvRig.MAGICBOX_HOST);
        TvRig.connect(box.address, false, true);
        ControlActivity control = open();

        // the control mode: D-pad
        RecyclerView modes = (RecyclerView) menu(control).findViewById(R.id.mode_selector_layout);
        modes.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        modes.layout(0, 0, 2000, modes.getMeasuredHeight());
        modes.getChildAt(2).performClick();
        TvRig.idle();
        View dpad = control.findViewById(R.id.control_dpad);
        assertEquals(View.VISIBLE, dpad.getVisibility());
        assertEquals("DPAD", controller.preferences.getString("PREF_EX_CONTROL_MODE", ""));

        // the upper part of the pad
        dpad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dpad.layout(0, 0, 200, 200);
        TvRig.touch(dpad, MotionEvent.ACTION_DOWN, 100, 30);
        TvRig.touch(dpad, MotionEvent.ACTION_UP, 100, 30);
        assertNotNull(box.await("key:" + KeyEvent.KEYCODE_DPAD_UP));
        control.findViewById(R.id.button_volume_silent).performClick();
        assertNotNull(box.await("key:" + KeyEvent.KEYCODE_VOLUME_MUTE));

        // power off: the box goes off and the phone lets it go
        menu(control).findViewById(R.id.action_power_off).performClick();
        assertNotNull(box.await("key:" + KeyEvent.KEYCODE_POWER));
        TvRig.until(() -> controller.getConnectedDevice() == null);
    }

    @Test
    public void aBoxWithTheHelperTakesTheInputSourceAndTheKeysItRelays() throws Exception {
        // the helper (the SBRC TV half) and the box's own service on one address
        helper = new TvRig.SbrcTv(null);
        box = StandInTv.start(Brand.MAGICBOX, "127.0.0.1");
        TvRig.connect(box.address, true, true);
        ControlActivity control = open();

        // a TV of brand 2 has an input source; set just before the menu reads it, since each ping of
        // the helper (every 3.6 s) puts back the brand that the helper announces
        controller.getConnectedDevice().brand = 2;
        View source = menu(control).findViewById(R.id.action_output_source);
        assertEquals(View.VISIBLE, source.getVisibility());
        source.performClick();
        assertNotNull(box.await("key:" + KeyEvent.KEYCODE_TV_INPUT));

        // the helper on the TV asks the phone to send a key over the box's own protocol
        UUID phone = HexlinkController.getDeviceCache().udid;
        helper.binder.blankSystemCommand(phone, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertNotNull(box.await("key:" + KeyEvent.KEYCODE_DPAD_DOWN));
    }
}
