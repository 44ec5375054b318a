/*
 * Looks up the private "hexlink" preferences and the vibrator service once, from the given
 * Context, and exposes both as final fields.
 */
package com.bravoro.hexlink.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

public final class DeviceServices {
    public final SharedPreferences preferences;
    public final Vibrator vibrator;

    public DeviceServices(Context context) {
        preferences = context.getSharedPreferences("hexlink", Context.MODE_PRIVATE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
}
