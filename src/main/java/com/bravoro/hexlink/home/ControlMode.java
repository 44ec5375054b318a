/*
 * Describes each control-panel input mode as a constant holding a title string resource, an icon
 * drawable and five flags that say whether touch input, gestures, a pointer, on-screen buttons and
 * a directional pad apply in that mode. ModePair carries a switch from one mode to another as a
 * plain pair of constants.
 */
package com.bravoro.hexlink.home;

import com.bravoro.hexlink.R;

public enum ControlMode {
    /**
     * Flag order follows the constructor: touch, gesture, pointer, buttons, dpad; TOUCH and
     * TOUCH_WITH_BUTTON differ only in hasButtons.
     */
    TOUCH(R.string.control_panel_mode_touch, R.drawable.mode_icon_touch, true, true, true, false, false),
    TOUCH_WITH_BUTTON(R.string.control_panel_mode_compound, R.drawable.mode_icon_touch_with_buttons, true, true, true, true, false),
    DPAD(R.string.control_panel_mode_dpad, R.drawable.mode_icon_dpad, false, false, false, true, true),
    /**
     * JOYSTICK shares the dpad icon but has every flag false, so no touch, pointer, button or dpad
     * handling is switched on by it.
     */
    JOYSTICK(R.string.control_panel_mode, R.drawable.mode_icon_dpad, false, false, false, false, false);

    public final int titleRes;
    public final int iconRes;

    public final boolean touchEnabled;
    public final boolean gestureEnabled;
    public final boolean pointerEnabled;
    public final boolean hasButtons;
    public final boolean hasDpad;

    ControlMode(
            int titleRes,
            int iconRes,
            boolean touchEnabled,
            boolean gestureEnabled,
            boolean pointerEnabled,
            boolean hasButtons,
            boolean hasDpad
    ) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.touchEnabled = touchEnabled;
        this.gestureEnabled = gestureEnabled;
        this.pointerEnabled = pointerEnabled;
        this.hasButtons = hasButtons;
        this.hasDpad = hasDpad;
    }

    /**
     * Holds the two modes as given; nothing checks that they differ or are non-null.
     */
    public static class ModePair {
        public final ControlMode from;
        public final ControlMode to;

        public ModePair(ControlMode from, ControlMode to) {
            this.from = from;
            this.to = to;
        }
    }

}
