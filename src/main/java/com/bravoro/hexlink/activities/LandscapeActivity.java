/*
 * Provides a landscape variant of the control screen that swaps in its own layout and routes
 * touches on the root view to the shared touch handler. The back key switches control mode instead
 * of closing the screen.
 */
package com.bravoro.hexlink.activities;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.home.ControlMode;

public class LandscapeActivity extends ControlActivity {
    TextView stateNameView;

    @Override
    public final void initContentView() {
        setContentView(R.layout.activity_landscape);
        rootView = (ViewGroup) findViewById(R.id.control_root);
        // Root touches reach ControlActivity.onTouch, which fades the overlays; only touches on
        // touch_layout are sent to the TV.
        rootView.setOnTouchListener(this);

        stateNameView = (TextView) findViewById(R.id.control_state_name);
        stateNameView.setTextColor(getResources().getColor(R.color.text_in_deep_bg));
        ((ImageView) findViewById(R.id.control_menu)).setImageResource(R.drawable.icon_more);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back re-applies the mode that was active before the last switch, with joystick replaced
        // by plain touch. The key is consumed, so this screen does not close itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (touchMode == ControlMode.JOYSTICK) {
                touchMode = ControlMode.TOUCH;
            }
            controller.setControlMode(touchMode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
