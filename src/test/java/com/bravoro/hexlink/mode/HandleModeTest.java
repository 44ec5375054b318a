package com.bravoro.hexlink.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.OldTvs;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.LandscapeActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.home.ControlMode;

import bravoro.sbrc.client.Button;
import bravoro.sbrc.miniservices.SbrcService;

import java.util.Arrays;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job: the landscape, gamepad and channel remotes send their input to the TV. */
@RunWith(RobolectricTestRunner.class)
public class HandleModeTest {

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gamepadLandscapeAndChannelKeys() throws Exception {
        ServiceController<SbrcService> tv = OldTvs.startSbrcTv();
        try {
            List<Button> buttons = OldTvs.recordButtons(tv);
            OldTvs.connectSbrc();

            // the main remote's channel keys reach the TV
            HexMain main = Robolectric.buildActivity(HexMain.class).setup().get();
            main.findViewById(R.id.control_tv_channel_1).performClick();
            main.findViewById(R.id.mode_channel_up).performClick();
            OldTvs.until(() -> buttons.size() >= 2);
            assertEquals(Arrays.asList(Button.k1, Button.kChannelUp), buttons);

            // the gamepad's five-key button goes back to the main remote
            HandleMode pad = Robolectric.buildActivity(HandleMode.class).setup().get();
            // a released joystick puts its point back in the middle of its circle
            tap(pad.leftPad, 200, 200);
            assertEquals(pad.circleImage.getX() + (pad.circleImage.getWidth() - pad.pointImage.getWidth()) / 2,
                    pad.pointImage.getX(), 0.5f);
            tap(pad.findViewById(R.id.center_right_touch), 10, 10);
            pad.findViewById(R.id.handle_model_fivekey_btn).performClick();
            assertEquals(HexMain.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());

            // a tap on the landscape gesture panel flashes the ring there, and the TV link stays up
            LandscapeControl landscape = Robolectric.buildActivity(LandscapeControl.class).setup().get();
            tap(landscape.findViewById(R.id.gesture_panel), 50, 50);
            assertEquals(View.VISIBLE, landscape.dragImage.getVisibility());
            assertTrue(!landscape.isFinishing());

            // back on the landscape remote returns from the joystick to the mode before it
            LandscapeActivity joystick = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
            HexlinkController.getInstance().setControlMode(ControlMode.TOUCH);
            HexlinkController.getInstance().setControlMode(ControlMode.JOYSTICK);
            joystick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(ControlMode.TOUCH, HexlinkController.getInstance().controlMode);
        } finally {
            HexlinkController.getSbrcClient().sbrcSession.disconnect();
            tv.destroy();
        }
    }
}
