package com.bravoro.hexlink.widget;

import android.view.View;

/**
 * Shows or hides a view with a short alpha fade.
 */
public final class ViewFadeHelper {
    private static final long DURATION = 200L;

    private ViewFadeHelper() {
    }

    public static void fadeIn(final View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(DURATION).withEndAction(null);
    }

    public static void fadeOut(final View view) {
        view.animate().cancel();
        view.animate().alpha(0.0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }
}
