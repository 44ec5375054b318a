/*
 * An image view that darkens its drawable while pressed, using a translucent black colour filter
 * in SRC_ATOP mode so that transparent areas stay clear, and removes the filter on release.
 */
package com.bravoro.hexlink.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Android ImageView 点击时自身变暗的效果。
 */
public class PressedImageView extends ImageView {
    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(23)
    public PressedImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The filter is set on whichever drawable is current at the moment the press state changes; a
     * drawable swapped in while pressed stays undarkened until the next change.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (getDrawable() != null) {
            if (pressed) {
                getDrawable().setColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);
                invalidate();
            } else {
                getDrawable().clearColorFilter();
                invalidate();
            }
        }
    }
}
