/*
 * Lazily opens the app-private "hexlink" preferences once, using double-checked locking on a
 * volatile field, and returns that same SharedPreferences object to every later caller.
 */
package com.bravoro.hexlink.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.blanksystem.HexlinkController;

/**
 * Holder for SharedPreferences
 */
public final class SharedPrefsHolder {

    private static volatile SharedPreferences instance;

    public static SharedPreferences getPreferences() {
        if (instance == null) {
            // The lock is HexlinkController's class object, not this class, so this first call
            // contends with any other code that synchronizes on that object.
            synchronized (HexlinkController.class) {
                if (instance == null) {
                    instance = HexlinkApplication.getInstance().getSharedPreferences(
                            "hexlink", Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }

}
