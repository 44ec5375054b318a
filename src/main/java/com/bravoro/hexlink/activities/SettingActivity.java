/*
 * Shows three on/off switches backed by the private "hexlink" preferences file, plus a hidden
 * debug trigger. onCreate opens the preferences before it builds the SwitchPreference entries,
 * because each entry reads its saved value from that field in its constructor. Each entry then
 * writes every later toggle back to the same key and reports it to analytics. Tapping the debug
 * hint seven times turns on WebView remote debugging for the process.
 */
package com.bravoro.hexlink.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import java.util.ArrayList;

public class SettingActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before super.onCreate and setContentView add
        // any content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("hexlink", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_setting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        volumeSwitch = (SwitchCompat) findViewById(R.id.setting_volume_switch);
        vibratorSwitch = (SwitchCompat) findViewById(R.id.setting_vibrator_switch);
        screenSwitch = (SwitchCompat) findViewById(R.id.setting_screen_switch);

        switchItems.clear();

        // Each key defaults to true, so a switch whose key was never saved shows as on.
        switchItems.add(new SwitchPreference(volumeSwitch, "PREFS_VolumeControl"));
        switchItems.add(new SwitchPreference(vibratorSwitch, "PREFS_Vibrator"));
        switchItems.add(new SwitchPreference(screenSwitch, "PREFS_ScreenOn"));

        setTouchListener(R.id.setting_back, null);
    }

    /**
     * 用于打开开发调试模式,显示一些开发者需要的信息.
     */
    private int debugClickCount = 7;

    /**
     * The count runs down from seven and stops at zero, so the first six taps do nothing visible;
     * the seventh and every later tap show the build text and enable WebView debugging again.
     */
    public void clickDebugHint(View v) {
        if (debugClickCount > 0) {
            debugClickCount--;
        }

        if (debugClickCount <= 0) {
            String debugTXT = String.format("%1$s:[%2$s]/[%3$s]:[%4$s]",
                    "publish", "2.4.1",
                    24100, "a02136d70a029910ae8b9e393986a04c89ef67ac");
            // setWebContentsDebuggingEnabled exists only from KitKat on, so older devices get a
            // failure toast that shows their SDK level instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
                Toast.makeText(this, debugTXT + "\n enable WebView Debug", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, debugTXT + "\n failure! when enable WebView Debug :SDK_INT=" + Build.VERSION.SDK_INT, Toast.LENGTH_LONG).show();
            }
        }
    }

    private final ArrayList<SwitchPreference> switchItems = new ArrayList<>(3);

    protected SharedPreferences preferences;

    SwitchCompat volumeSwitch;
    SwitchCompat vibratorSwitch;
    SwitchCompat screenSwitch;

    /**
     * Binds one switch to one boolean preference key; it has to be created after preferences is
     * set, since the constructor reads from it.
     */
    final class SwitchPreference {
        final SwitchCompat switchView;
        final String prefKey;
        final boolean defaultValue;

        SwitchPreference(SwitchCompat switchView, String prefKey) {
            this.switchView = switchView;
            this.prefKey = prefKey;
            this.defaultValue = true;

            // The saved state is applied before the listener is attached, so loading it neither
            // rewrites the preference nor sends an analytics event.
            switchView.setChecked(preferences.getBoolean(this.prefKey, defaultValue));

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(SwitchPreference.this.prefKey, isChecked);
                    editor.apply();
                    AnalyticsReporter.sendEventWithLabel("V2Settings", SwitchPreference.this.prefKey, Boolean.toString(isChecked));
                }
            });
        }
    }

}
