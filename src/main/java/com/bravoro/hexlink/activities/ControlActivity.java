/*
 * Implements a full-screen remote-control screen that turns touches, hardware volume keys,
 * on-screen buttons, the d-pad and phone sensors into input sent through the shared
 * HexlinkController to a connected TV. onCreate builds the window, sets up sensors and an optional
 * circular reveal, then posts inflateControlView so the control widgets are created after the
 * first pass. The current ControlMode flags decide which views are shown and which touch and
 * sensor paths are active. EventBus handlers react to sensor toggles, payment events, mode changes
 * and screenshot results. A wake lock and the sensor listeners are held only between onResume and
 * onPause.
 */
package com.bravoro.hexlink.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.RemoteController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.devicedetail.ModeSelectorDialog;
import com.bravoro.hexlink.home.ControlMode;
import com.bravoro.hexlink.payment.PaymentDialog;
import com.bravoro.hexlink.payment.PaymentEvent;
import com.bravoro.hexlink.payment.PaymentResult;
import com.bravoro.hexlink.model.ToggleMessage;
import com.bravoro.hexlink.ScreenConfig.ScreenMetrics;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.SharedPrefsHolder;
import com.bravoro.hexlink.support.WakeLockHelper;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.UpdateHelper;
import com.bravoro.hexlink.widget.DPadView;
import com.bravoro.hexlink.widget.PortraitTouchLayout;
import com.bravoro.hexlink.widget.PressAlphaTouchListener;
import com.bravoro.hexlink.widget.ViewFadeHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlActivity extends BaseDialogActivity implements SensorEventListener, View.OnTouchListener {
    /**
     * Each type is looked up once in onCreate and cached in the sensors array; registerSensors
     * registers the non-null entries while motion is enabled.
     */
    static final int[] SENSOR_TYPES = new int[]{
            Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_GRAVITY,
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_ROTATION_VECTOR
    };

    protected UpdateHelper updateHelper;
    protected Activity activity;
    protected ViewGroup rootView;
    protected Dialog dialog = null;
    /**
     * The shared singleton holds the connection and the saved control mode, so this screen and any
     * other screen see the same state.
     */
    protected final HexlinkController controller = HexlinkController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without extras, the reveal starts at the centre of the screen as given by ScreenMetrics
        // (half of the short side by half of the long side).
        animStartX = getIntent().getIntExtra("EXTRA_ANIM_START_X", ScreenMetrics.shortSide / 2);
        animStartY = getIntent().getIntExtra("EXTRA_ANIM_START_Y", ScreenMetrics.longSide / 2);
        initContentView();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null for a sensor the device lacks, and that null is stored,
        // which is why registerSensors checks each entry.
        for (int i : SENSOR_TYPES) {
            sensors.append(i, sensorManager.getDefaultSensor(i));
        }
        // Sensors are registered here, and again in onResume; both calls only register when a
        // connected device exists and one of the static enable flags is set.
        registerSensors();

        // The root starts INVISIBLE because its size is unknown until layout. The first global
        // layout callback then runs a reveal sized to the real view and makes it visible.
        if (getIntent().getBooleanExtra("EXTRA_ANIM_ENTER_REQUIRED", true)) {
            rootView.setVisibility(View.INVISIBLE);
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        // The animating flag keeps a second reveal from starting while one is
                        // already running.
                        if (!animating) {
                            // The end radius is the larger side of the root. For example, a 1080
                            // by 1920 root reveals out to a radius of 1920 from the start point
                            // over 600 ms.
                            final float radius = Math.max(rootView.getWidth(), rootView.getHeight());
                            final Animator a = ViewAnimationUtils
                                    .createCircularReveal(rootView, animStartX, animStartY, 0, radius);
                            a.setInterpolator(new AccelerateDecelerateInterpolator());
                            a.setDuration(600L);
                            rootView.setVisibility(View.VISIBLE);
                            a.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationStart(Animator animation) {
                                    animating = true;
                                }

                                @Override
                                public final void onAnimationEnd(Animator animation) {
                                    animating = false;
                                }

                                @Override
                                public final void onAnimationCancel(Animator animation) {
                                    animating = false;
                                }
                            });
                            a.start();
                        }
                        // The listener removes itself after its first call, so the reveal runs
                        // once and later layouts do not restart it. The removal method's name
                        // depends on the API level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // Posting to the decor view runs inflateControlView on the UI thread after onCreate
        // returns. Until then touchLayout, dpadView and hintText are null, so anything that
        // touches them must run afterwards.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                inflateControlView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen wake lock is acquired on resume and released on pause, so it is held only
        // while this screen is in the foreground.
        final PowerManager.WakeLock wakeLock = WakeLockHelper.getScreenWakeLock();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        registerSensors();
    }

    @Override
    protected void onPause() {
        super.onPause();
        final PowerManager.WakeLock wakeLock = WakeLockHelper.getScreenWakeLock();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // unregisterListener(this) drops every sensor this activity registered, in both the
        // accelerometer and the motion paths.
        unregisterSensors();
    }

    @Override
    protected void onDestroy() {
        // updateHelper is created in inflateControlView, so it is set only once the posted
        // inflation has run.
        unregisterFromEventBus(updateHelper);
        super.onDestroy();
    }

    protected void initContentView() {
        setContentView(R.layout.activity_control);
        rootView = (ViewGroup) findViewById(R.id.control_root);
    }

    protected final void inflateControlView() {
        // Passing rootView as the parent attaches the portrait controls to the root, so the view
        // returned here is the root itself and the ids below are searched under it.
        final View view = getLayoutInflater().inflate(R.layout.control_portrait, rootView);
        touchLayout = (PortraitTouchLayout) view.findViewById(R.id.touch_layout);
        touchLayout.setOnTouchListener(this);

        dpadView = (DPadView) view.findViewById(R.id.control_dpad);
        // Each direction from the d-pad is forwarded unchanged to the controller as a key code.
        dpadView.listener = new DPadView.DirectionListener() {
            @Override
            public final void onDirection(int direction) {
                controller.sendKeyCode(direction);
            }
        };
        hintText = (TextView) view.findViewById(R.id.hint_control_text);
        hintText.setVisibility(View.GONE);

        // These views are faded together by showButtons and hideButtons when the mode has buttons,
        // and while a pointer touch is in progress.
        buttonViews.add(view.findViewById(R.id.top_buttons));
        buttonViews.add(view.findViewById(R.id.button_back));
        buttonViews.add(view.findViewById(R.id.button_home));

        // Gesture hint views are shown only in modes with gestureEnabled, and they are faded out
        // while a finger is down.
        hintViews.add(view.findViewById(R.id.hint_board_left));
        hintViews.add(view.findViewById(R.id.hint_arrow_left));
        hintViews.add(view.findViewById(R.id.hint_board_right));
        hintViews.add(view.findViewById(R.id.hint_arrow_right));

        setTouchListener(R.id.control_menu, new PressAlphaTouchListener(0.2f));

        updateHelper = new UpdateHelper(this);

        // Without the "bravoro.sbrc.services" app, the saved control mode is ignored and
        // touch-with-buttons is used.
        if (controller.checkAppsInstalled(false, new String[]{"bravoro.sbrc.services"})) {
            applyControlMode(controller.controlMode);

        } else {
            applyControlMode(ControlMode.TOUCH_WITH_BUTTON);
        }
        // The hasConnected flag is cleared once the controls have been built.
        if (controller.hasConnected) {
            controller.hasConnected = false;
        }
    }

    /**
     * Shared by the enter reveal and the exit animation, so a back press during the reveal does
     * not start the exit animation.
     */
    boolean animating = false;
    protected int animStartX;
    protected int animStartY;
    /**
     * touchMode records the mode that a ModePair came from, which LandscapeActivity restores on
     * back; currentMode is the mode whose flags drive the visible views, the touch handling and
     * the sensor handling.
     */
    protected ControlMode touchMode = ControlMode.TOUCH_WITH_BUTTON;
    protected ControlMode currentMode = touchMode;

    private TextView hintText;
    private PortraitTouchLayout touchLayout;
    private DPadView dpadView;
    private final ArrayList<View> buttonViews = new ArrayList<View>();
    private final ArrayList<View> hintViews = new ArrayList<View>();

    private void hideWithAnimation() {
        // The reveal from the same start point, run backwards (full radius to 0). The activity
        // finishes when it ends.
        if (!animating) {
            final float radius = Math.max(rootView.getWidth(), rootView.getHeight());
            final Animator backAnimation = ViewAnimationUtils
                    .createCircularReveal(rootView, animStartX, animStartY, radius, 0);
            backAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            backAnimation.setDuration(600L);
            backAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    // finish() is called only from the end callback, so the activity stays open
                    // until the exit animation has played.
                    animating = false;
                    rootView.setVisibility(View.GONE);
                    activity.finish();
                }
            });
            backAnimation.start();
        }
    }

    public void onClickClose(View v) {
        hideWithAnimation();
    }

    /**
     * Volume keys are sent to the TV only when the PREFS_VolumeControl preference is true (the
     * default) and the controller reports CONNECTED. Otherwise the method returns false and the
     * phone handles the key as usual.
     */
    private boolean consumeKeyEvent(int keyCode) {
        if (SharedPrefsHolder.getPreferences().getBoolean("PREFS_VolumeControl", true)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // When not connected, this case falls through to default and returns false.
                    if (HexlinkController.getInstance().getConnectionState() == TvConnectionState.CONNECTED) {
                        HexlinkController.getInstance().sendKeyCode(keyCode);
                        return true;
                    }
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // Back closes the screen through the exit animation instead of finishing right away.
            case KeyEvent.KEYCODE_BACK:
                hideWithAnimation();
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // When consumeKeyEvent declines, execution falls through to default, so the system
                // gets the volume key and changes the phone's own volume.
                if (consumeKeyEvent(keyCode)) {
                    handled = true;
                    break;
                }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The mode's flags map directly onto view states. For example, a mode with hasButtons and
     * gestureEnabled but not hasDpad fades in the buttons and hints and hides the d-pad.
     */
    private void applyControlMode(ControlMode mode) {
        currentMode = mode;
        if (currentMode.hasButtons) {
            showButtons();
        } else {
            hideButtons();
        }
        if (currentMode.hasDpad) {
            dpadView.setVisibility(View.VISIBLE);
        } else {
            dpadView.setVisibility(View.GONE);
        }
        if (currentMode.gestureEnabled) {
            showHints();
        } else {
            hideHints();
        }
    }

    private void hideHints() {
        for (View v : hintViews) {
            ViewFadeHelper.fadeOut(v);
        }
    }

    private void showHints() {
        for (View v : hintViews) {
            ViewFadeHelper.fadeIn(v);
        }
    }

    private void hideButtons() {
        for (View v : buttonViews) {
            ViewFadeHelper.fadeOut(v);
        }
    }

    private void showButtons() {
        for (View v : buttonViews) {
            ViewFadeHelper.fadeIn(v);
        }
    }

    /**
     * Opens the mode picker; a mode it selects comes back here only if a ControlMode.ModePair is
     * posted to onEvent.
     */
    public void onClickControlState(View v) {
        FragmentManager manager = getSupportFragmentManager();
        new ModeSelectorDialog().show(manager, "mode_selector");
    }

    public void onClickButton(View v) {
        // ensureConnected gates every button press, so nothing is sent or reported while it
        // returns false.
        if (controller.ensureConnected(true)) {
            // An id not listed below sends key code 0 and reports the label "UNKNOWN".
            int keyCode = 0;
            String label = "UNKNOWN";
            switch (v.getId()) {
                case R.id.button_menu:
                    keyCode = KeyEvent.KEYCODE_MENU;
                    label = "MENU";
                    break;
                case R.id.button_back:
                    keyCode = KeyEvent.KEYCODE_BACK;
                    label = "BACK";
                    break;
                case R.id.button_volume_down:
                    keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                    label = "VolumeDownByButton";
                    break;
                case R.id.button_volume_silent:
                    keyCode = KeyEvent.KEYCODE_VOLUME_MUTE;
                    label = "VolumeMuteByButton";
                    break;
                case R.id.button_volume_up:
                    keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                    label = "VolumeUpByButton";
                    break;
                case R.id.button_home:
                    keyCode = KeyEvent.KEYCODE_HOME;
                    label = "HOME";
                    break;
            }
            AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ControlWithButton", label);
            controller.sendKeyCode(keyCode);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean hasButtons;
        boolean canDragToHide;
        // Buttons are hidden during a touch only in modes that have both a pointer and buttons;
        // hints are hidden only when gestures are enabled.
        hasButtons = currentMode.pointerEnabled && currentMode.hasButtons;
        canDragToHide = currentMode.gestureEnabled;

        // In pointer modes the event is also handed to the touch layout itself, since this
        // listener consumes the event and the view would not otherwise get it.
        if (currentMode.pointerEnabled)
            touchLayout.onTouchEvent(event);

        // Down and pointer-down hide the overlays, and up, pointer-up, cancel and outside show
        // them again, so the overlays are hidden exactly while fingers are on the surface.
        switch (event.getActionMasked()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (canDragToHide) {
                    hideHints();
                }
                if (hasButtons) {
                    hideButtons();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (canDragToHide) {
                    showHints();
                }
                if (hasButtons) {
                    showButtons();
                }
                break;
        }

        // Only touches on touch_layout are sent to the TV. LandscapeActivity also routes its root
        // view here, and those events only drive the overlay logic.
        if (currentMode.touchEnabled && v.getId() == R.id.touch_layout &&
                controller.getConnectionState() == TvConnectionState.CONNECTED) {
            HexlinkController.getSbrcClient().sendTouch(event, false);
        }
        // Every event is consumed, so the gesture keeps coming to this listener after ACTION_DOWN.
        return true;
    }

    /**
     * These flags are static and are set through the static setters, so a setting carries across
     * instances of this activity and its subclass. registerSensors reads them.
     */
    protected static boolean accelerometerEnabled = false;
    protected static boolean motionEnabled = false;
    final int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
    /**
     * Indexed by sensor type constant and filled in onCreate from SENSOR_TYPES; entries can be
     * null.
     */
    final SparseArray<Sensor> sensors = new SparseArray<Sensor>(5);
    SensorManager sensorManager;

    private final void registerSensors() {
        final TvDevice connectedDevice = controller.getConnectedDevice();
        // Both paths need a connected device at registration time. When motion is off, the
        // accelerometer path registers linear acceleration only.
        if (accelerometerEnabled && connectedDevice != null && connectedDevice.connected) {
            sensorManager.registerListener(this, sensors.get(Sensor.TYPE_LINEAR_ACCELERATION), sensorDelay);
        }
        if (motionEnabled && connectedDevice != null && connectedDevice.connected) {
            if (sensorManager == null) sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            for (int i : SENSOR_TYPES) {
                Sensor sensor = sensors.get(i);
                if (sensor != null)
                    sensorManager.registerListener(this, sensor, sensorDelay);
            }
        }
    }

    private final void unregisterSensors() {
        // sensorManager is assigned in onCreate before any call to this method from onPause or an
        // event.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // availableData starts at 1, and that value is sent unchanged for a gravity reading. Each
        // other handled type sets its own power of two: magnetic field 4, gyroscope 8, linear
        // acceleration 2, rotation vector 16.
        int availableData = 1;
        final TvDevice connectedDevice = controller.getConnectedDevice();
        if (connectedDevice != null && connectedDevice.connected) {
            if (accelerometerEnabled && (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)) {
                final RemoteController client = HexlinkController.getSbrcClient();
                // Each axis is divided by -9.80665, the SensorManager standard gravity, so the
                // values become multiples of g with the sign flipped. For example, 9.80665 m/s² is
                // sent as -1.0.
                client.sbrcSession.accelerometer(event.values[0] / -9.80665f, event.values[1] / -9.80665f, event.values[2] / -9.80665f);
            }
            if (motionEnabled) {
                final RemoteController client = HexlinkController.getSbrcClient();
                final bravoro.sbrc.events.MotionEvent e = bravoro.sbrc.events.MotionEvent.alloc();
                float[] sensorValues = event.values;
                // Each event fills only the fields for its own sensor type, and a fresh
                // MotionEvent is taken from alloc() for every reading.
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        e.magneticFieldX = sensorValues[0];
                        e.magneticFieldY = sensorValues[1];
                        e.magneticFieldZ = sensorValues[2];
                        availableData = 4;
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        e.angularVelocityX = sensorValues[0];
                        e.angularVelocityY = sensorValues[1];
                        e.angularVelocityZ = sensorValues[2];
                        availableData = 8;
                        break;
                    case Sensor.TYPE_GRAVITY:
                        // Multiplying by -0.10197162 is the same as dividing by -9.80665, which
                        // matches the accelerometer path above.
                        e.gravityX = sensorValues[0] * -0.10197162f;
                        e.gravityY = sensorValues[1] * -0.10197162f;
                        e.gravityZ = sensorValues[2] * -0.10197162f;
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        e.accelerationX = sensorValues[0] * -0.10197162f;
                        e.accelerationY = sensorValues[1] * -0.10197162f;
                        e.accelerationZ = sensorValues[2] * -0.10197162f;
                        availableData = 2;
                        break;
                    // getQuaternionFromVector writes w first, then x, y and z, which is the order
                    // copied into the orientation fields.
                    case Sensor.TYPE_ROTATION_VECTOR:
                        float[] quaternion = new float[4];
                        SensorManager.getQuaternionFromVector(quaternion, sensorValues);
                        e.orientationW = quaternion[0];
                        e.orientationX = quaternion[1];
                        e.orientationY = quaternion[2];
                        e.orientationZ = quaternion[3];
                        availableData = 16;
                        break;
                    default:
                        // An unlisted sensor type returns before anything is sent.
                        return;
                }
                // The value is narrowed to a byte; all of the values used above (1 to 16) fit.
                e.availableData = (byte) availableData;
                client.sbrcSession.motion(e);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static void setAccelerometerEnabled(boolean enabled) {
        accelerometerEnabled = enabled;
    }

    public static void setMotionEnabled(boolean enabled) {
        motionEnabled = enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleMessage msg) {
        // ON and OFF share a branch; msg.enabled alone decides whether to register or unregister.
        // Registration still depends on the static flags and on a connected device.
        switch (msg.level) {
            case ToggleMessage.State.ON:
            case ToggleMessage.State.OFF:
                if (msg.enabled) {
                    registerSensors();
                } else {
                    unregisterSensors();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaymentEvent event) {
        switch (event.type) {
            // The order dialog is kept in the dialog field so that a later result event can close
            // it.
            case TYPE_ORDER:
                dialog = PaymentDialog.show3(this, event);
                break;
            case TYPE_RESULT:
                PaymentResult result = (PaymentResult) event.value;
                // Only a successful result closes the order dialog; after a failure it stays open.
                // The result dialog is shown in both cases.
                if (result.success && dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                PaymentDialog.showResult(this, result.success, result.message);
                break;
            default:
                break;
        }
    }

    /**
     * A mode change records its source in touchMode and applies its target to the views.
     */
    @Subscribe
    public void onEvent(ControlMode.ModePair modes) {
        touchMode = modes.from;
        applyControlMode(modes.to);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ScreenshotSaver.ScreenshotResult result) {
        int stringId;
        // Status 0 offers a snackbar that opens the saved file in an image viewer. Statuses 1 and
        // 5 show the timeout message, 4 shows the cancel message, and all others show the
        // unsupported message as a toast.
        switch (result.status) {
            case 0:
                final Snackbar snackbar = Snackbar.make(rootView, R.string.tv_screenshot_saved, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.tv_screenshot_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(result.file);
                        intent.setDataAndType(uri, "image/*");
                        startActivity(intent);
                    }
                });
                snackbar.show();
                return;
            case 1:
            case 5:
                stringId = R.string.error_connection_timeout;
                break;
            case 4:
                stringId = R.string.tv_screenshot_cancel;
                break;
            case -1:
            case 2:
            case 6:
            default:
                stringId = R.string.error_tv_unsupport;
                break;
        }
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }
}
