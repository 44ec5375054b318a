package com.bravoro.hexlink.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the touched view while it is pressed and restores it on release. It never consumes the
 * touch, so the view's own click handling still runs.
 */
public class PressAlphaTouchListener implements View.OnTouchListener {
    private final float pressedAlpha;

    public PressAlphaTouchListener() {
        this(0.5f);
    }

    public PressAlphaTouchListener(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyPressedAlpha(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restoreAlpha(v);
                break;
            default:
                break;
        }
        return false;
    }

    protected void applyPressedAlpha(View v) {
        v.setAlpha(pressedAlpha);
    }

    protected void restoreAlpha(View v) {
        v.setAlpha(1.0f);
    }
}
