/*
 * Holds the state for long-press detection: touch coordinates, a press count, the longPressed flag
 * that the D-pad runnables set, and an optional listener that receives key codes.
 */
package com.bravoro.hexlink.blanksystem;

import android.os.Handler;

public final class LongPressDetector {
    Handler handler;
    Listener listener;
    float lastX;
    float lastY;
    float downX;
    float downY;
    float moveDistance;
    int pressCount;
    boolean longPressed;
    long downTime;

    public static float slopX;
    public static float slopY;
    public static float slopMax;

    public LongPressDetector() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the detector
        // has to be created on a thread that has one.
        this.handler = new Handler();
    }

    /**
     * longPressed, downTime and moveDistance are left unchanged here.
     */
    final void resetState() {
        lastX = 0.0F;
        lastY = 0.0F;
        downX = 0.0F;
        downY = 0.0F;
        pressCount = 0;
    }

    final void notifyListener(int keyCode) {
        if(listener != null) {
            listener.onAction(keyCode);
        }
    }

    public interface Listener {
        void onAction(int keyCode);
    }
}
