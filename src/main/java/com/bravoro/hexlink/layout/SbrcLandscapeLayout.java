package com.bravoro.hexlink.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.blanksystem.HexlinkController;

/**
 * Every touch passing through this layout goes to the TV as a landscape touch before any child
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
    public boolean dispatchTouchEvent(MotionEvent event) {
        HexlinkController.getSbrcClient().sendTouch(event, true);
        super.dispatchTouchEvent(event);
        // keep the whole gesture so its move and up events reach the TV too
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // only observe events; children still receive them
        return false;
    }
}
