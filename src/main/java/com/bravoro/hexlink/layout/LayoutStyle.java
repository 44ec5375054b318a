package com.bravoro.hexlink.layout;

import android.app.Activity;
import android.graphics.Color;

/**
 * The old screens' colour schemes: applyTheme paints the screen's background in the scheme's
 * colour.
 */
public final class LayoutStyle {
    public enum ColorScheme {
        white,
        black
    }

    private LayoutStyle() {
    }

    public static void applyTheme(Activity activity, ColorScheme scheme) {
        activity.getWindow().getDecorView().setBackgroundColor(scheme == ColorScheme.white ? Color.WHITE : Color.BLACK);
    }
}
