package com.bravoro.hexlink.activities;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.support.SharedPrefsHolder;
import com.bravoro.hexlink.support.WakeLockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theSwitchesAreSavedAndReadBackByTheirReaders() throws Exception {
        // the readers keep the preferences of the first application of the process; each test here
        // has an application of its own
        for (Field cache : new Field[] {WakeLockHelper.class.getDeclaredField("prefs"),
                SharedPrefsHolder.class.getDeclaredField("instance")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat volumeSwitch = (SwitchCompat) settings.findViewById(R.id.setting_volume_switch);
        SwitchCompat vibratorSwitch = (SwitchCompat) settings.findViewById(R.id.setting_vibrator_switch);
        SwitchCompat screenSwitch = (SwitchCompat) settings.findViewById(R.id.setting_screen_switch);
        assertTrue(volumeSwitch.isChecked() && vibratorSwitch.isChecked() && screenSwitch.isChecked());

        // on: the controller vibrates (its helper is made on its background thread at start)
        for (int i = 0; i < 250 && !shadowOf(vibrator).isVibrating(); i++) {
            Thread.sleep(20);
            HexlinkController.vibrate();
        }
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNotNull(WakeLockHelper.getScreenWakeLock());

        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        HexlinkController controller = HexlinkController.getInstance();
        controller.currentDevice = new TvDevice(new InetSocketAddress("127.0.0.1", 1));
        controller.currentDevice.state = TvConnectionState.CONNECTED;
        try {
            // the phone's volume keys go to the TV
            assertTrue(control.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

            vibratorSwitch.setChecked(false);
            screenSwitch.setChecked(false);
            volumeSwitch.setChecked(false);

            ShadowVibrator.reset();
            HexlinkController.vibrate();
            assertFalse(shadowOf(vibrator).isVibrating());
            assertNull(WakeLockHelper.getScreenWakeLock());
            assertFalse(control.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        } finally {
            controller.disconnectDevice();
        }

        // a new settings screen shows what was saved
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.setting_vibrator_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.setting_screen_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.setting_volume_switch)).isChecked());
    }
}
