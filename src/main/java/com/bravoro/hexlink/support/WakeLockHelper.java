/*
 * Lazily creates one shared screen-dim wake lock, or returns null when the PREFS_ScreenOn
 * preference is off; callers acquire and release it.
 */
package com.bravoro.hexlink.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.bravoro.hexlink.HexlinkApplication;

@SuppressLint("Wakelock")
public final class WakeLockHelper {
    static WakeLock wakeLock;
    static SharedPreferences prefs;

    public static final WakeLock getScreenWakeLock() {
        if (prefs == null) { 
            prefs = HexlinkApplication.getInstance().getSharedPreferences(
                "hexlink", Context.MODE_PRIVATE);
        }
        // Defaults to true, so a lock is handed out until the setting is turned off.
        boolean isScreenOn = prefs.getBoolean("PREFS_ScreenOn", true);
        if (!isScreenOn) {
            return null;
        }
        else if (wakeLock != null) {
            return wakeLock;
        }
        else {
            PowerManager powerManager
                    = (PowerManager) HexlinkApplication.getInstance().getSystemService(
                            Context.POWER_SERVICE);
            // newWakeLock only creates the lock; it is cached and returned unacquired.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Hexlink_Screen");
            return wakeLock;
        }
    }
}
