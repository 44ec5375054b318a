/*
 * Turns touches on a two-half gamepad into joystick and button callbacks for a subclass. The
 * composite parent sends each new touch to the half it lands in. The left half claims two corners
 * as buttons and hands other touches to the inherited joystick, while the right half turns every
 * touch into a button. Both halves share one map from key to the finger that pressed it:
 * buttonDown fills it, and buttonCheck resolves that finger's later move, end or cancel.
 */
package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import bravoro.sbrc.FingerRecord;
import bravoro.sbrc.UserInterfaceMode.InteractionType;
import bravoro.sbrc.events.PanState;

import java.util.UUID;

/**
 * JoystickGamepadModule is a module that presents a compound gamepad (joystick + buttons). It is a composite module
 * split into 1 row and 2 columns.
 *
 * The unit is 284 points (width), so 320 (height).
 *
 * The left hand side:
 *  A joystick whose top-left and bottom-right corners are used as buttons.
 *
 * The right hand side:
 *  Four action buttons around the center, picked by the direction from the center, plus
 *  buttons in the top-right and bottom-left corners.
 */
public abstract class JoystickGamepadModule extends CompositeModule {
	
    /**
     * A finger that pressed one of this half's corner buttons never reaches the joystick's move,
     * end or cancel handling.
     */
    private final class LeftHalfModule extends JoystickModule {

        public LeftHalfModule() {
            super(true);
        }

        @Override
        protected final void onJoystickEvent(PanState state, float x, float y) {
            JoystickGamepadModule.this.onJoystickEvent(state, x, y);
        }

        @Override
        protected final void onBegin(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
            // Borders are fractions of this half's own rect: for a rect from x 0 to 400,
            // borderLeft is 0.35211268 * 400 ≈ 140.8.
            float borderLeft = screenRect.left + kLRButtonWidth * screenRect.width();
            float borderTop = screenRect.top + kLRButtonHeight * screenRect.height();
            float borderRight = screenRect.right - kSelectStartButtonWidth * screenRect.width();
            float borderBottom = screenRect.bottom - kSelectStartButtonHeight * screenRect.height();
            //switch the big buttons first, then the joypad, which is the most complex part.
            if (point.x < borderLeft && point.y < borderTop) {
                // Both coordinates must lie inside the corner, so a touch in the top strip right
                // of borderLeft still goes to the joystick.
                JoystickGamepadModule.this.buttonDown(deviceId, fingerId, 102);
            } else if (point.x >= borderRight &&  point.y >= borderBottom) {
                JoystickGamepadModule.this.buttonDown(deviceId, fingerId, 109);
            } else {
                super.onBegin(deviceId, fingerId, point, screenRect);
            }
        }

        @Override
        protected final void onMove(UUID deviceId, int touchIndex, PointF point, Rect screenRect) {
            // buttonCheck returns true for a finger holding a corner button, so its moves do not
            // steer the joystick.
            if (!JoystickGamepadModule.this.buttonCheck(deviceId, touchIndex, PanState.kMove)) {
                super.onMove(deviceId, touchIndex, point, screenRect);
            }
        }

        @Override
        protected final void onEnd(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
            // For a button finger, buttonCheck has already fired onButtonUp and dropped the
            // record, so only other fingers end on the joystick.
            if (!JoystickGamepadModule.this.buttonCheck(deviceId, fingerId, PanState.kEnd)) {
                super.onEnd(deviceId, fingerId, point, screenRect);
            }
        }

        @Override
        protected final void onCancel(UUID deviceId, int touchIndex) {
            if (!JoystickGamepadModule.this.buttonCheck(deviceId, touchIndex, PanState.kCanceled)) {
                super.onCancel(deviceId, touchIndex);
            }
        }
    }

    private final class RightHalfModule extends Module {
        protected RightHalfModule() {
            super(InteractionType.kStandard, true);
        }

        @Override
        protected final void onBegin(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
            // Mirrors the left half: a top-right and a bottom-left corner each map to a fixed key
            // before the direction test.
            float borderPower = screenRect.right - screenRect.width() * kLRButtonWidth;
            float borderReset = screenRect.top + screenRect.height() * kLRButtonHeight;
            float borderSettings = screenRect.left + screenRect.width() * kSelectStartButtonWidth;
            float borderAndroid = screenRect.bottom - screenRect.height() * kSelectStartButtonHeight;
            int key = 0;
            if (point.x >= borderPower && point.y < borderReset) {
                key = 103;
            } else if (point.x < borderSettings && point.y >= borderAndroid) {
                key = 108;
            } else {
                final float BUTTON_CENTER_X = screenRect.left + kABXYCenterX * screenRect.width();
                final float BUTTON_CENTER_Y = screenRect.top + kABXYCenterY * screenRect.height();

                float difference_x = point.x - BUTTON_CENTER_X;
                float difference_y = point.y - BUTTON_CENTER_Y;

                // The larger axis of the offset from the button center picks the key, and ties go
                // horizontal: an offset of (10, -30) gives 100, and (20, 20) gives 97.
                if (Math.abs(difference_x) >= Math.abs(difference_y)) {
                    key = (difference_x >= 0.0f) ? 97 : 99;
                } else {
                    key = (difference_y >= 0.0f) ? 96 : 100;
                }
            }

            JoystickGamepadModule.this.buttonDown(deviceId, fingerId, key);
        }

        @Override
        protected final void onMove(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
            // The result is ignored because this half has no joystick to fall back to.
            JoystickGamepadModule.this.buttonCheck(deviceId, fingerId, PanState.kMove);
        }

        @Override
        protected final void onEnd(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
            JoystickGamepadModule.this.buttonCheck(deviceId, fingerId, PanState.kEnd);
        }

        @Override
        protected final void onCancel(UUID deviceId, int touchIndex) {
            JoystickGamepadModule.this.buttonCheck(deviceId, touchIndex, PanState.kCanceled);
        }
    }

	
	/**
	 * Field initializers, including the left half, run after the super call returns, so the left
	 * half exists when setSubModules gets it; one row and two columns put it at index 0.
	 */
	public JoystickGamepadModule() {
        //register emulated buttons
        super(1, 2, InteractionType.kJoystickGamepad);
        this.setSubModules(this.mJoystickGamepadLeftHalfModule, new RightHalfModule());
    }

    public final float getRadiusSq() {
        return this.mJoystickGamepadLeftHalfModule.getRadiusSq();
    }

    public final void setRadius(float value) {
        this.mJoystickGamepadLeftHalfModule.setRadius(value);
    }

    protected abstract void onJoystickEvent(PanState state, float x, float y);

    protected abstract void onButtonDown(int key);

    protected abstract void onButtonUp(int key);

    protected abstract void onButtonCancel(int key);

    /**
     * One record per key: a second finger on a held key replaces the record without another
     * onButtonDown, and the first finger then no longer matches in buttonCheck.
     */
    private void buttonDown (UUID deviceId, int fingerId, int modifier) {
        FingerRecord oldRecord = this.mButtonDownFingerRecords.get(modifier);
        boolean changed = oldRecord == null;
        this.mButtonDownFingerRecords.put(modifier, new FingerRecord(deviceId, fingerId));
        if(changed) {
            this.onButtonDown(modifier);
        }
    }

    /**
     * Returns whether this finger holds a key, scanning from the highest key down and handling at
     * most one entry per call.
     */
    private boolean buttonCheck(UUID deviceId, int fingerId, bravoro.sbrc.events.PanState pan) {
        for (int i = this.mButtonDownFingerRecords.size() - 1; i >= 0; --i) {
            FingerRecord record = this.mButtonDownFingerRecords.valueAt(i);
            if (record.deviceId.equals(deviceId) && record.fingerId == fingerId) {
                int modifier = this.mButtonDownFingerRecords.keyAt(i);
                // Begin, move and unknown states keep the press and only report the match; end and
                // cancel fire their callback, then remove the entry.
                switch (pan) {
                    case kCanceled:
                        this.onButtonCancel(modifier);
                        break;
                    case kEnd:
                        this.onButtonUp(modifier);
                        break;
                    case kUnknown:
                    case kBegin:
                    case kMove:
                        return true;
                }
                this.mButtonDownFingerRecords.removeAt(i);
                return true;
            }
        }
        return false;
    }

    private static final float kLRButtonWidth = 0.35211268f;
    private static final float kSelectStartButtonWidth = 0.26408452f;
    private static final float kModuleHeight = 320.0f;
    private static final float kModuleWidth = 284.0f;
    private static final float kLRButtonHeight = 0.140625f;
    private static final float kSelectStartButtonHeight = 0.140625f;
    private static final float kABXYCenterX = 0.48239437f;
    /**
     * The vertical center is a point count over the module height: 162 / 320 = 0.50625.
     */
    private static final float kABXYCenterY = 162/kModuleHeight; //0.50625;

    private final SparseArray<FingerRecord> mButtonDownFingerRecords = new SparseArray<FingerRecord>();
    private final LeftHalfModule mJoystickGamepadLeftHalfModule = new LeftHalfModule();
}
