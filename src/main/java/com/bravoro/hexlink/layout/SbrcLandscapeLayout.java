package com.bravoro.hexlink.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.AppHelper;

/**
 * Every touch passing through this layout goes to AppHelper.handleTouch with true before any child
 * sees it.
 */
public class SbrcLandscapeLayout extends RelativeLayout {

    public SbrcLandscapeLayout(Context context) {
        super(context);
    }

    public SbrcLandscapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SbrcLandscapeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AppHelper.getInstance().handleTouch(event, true);
        // only observe events; children still receive them
        return false;
    }
}
