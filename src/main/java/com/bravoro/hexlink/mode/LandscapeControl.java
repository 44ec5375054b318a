/*
 * Runs a fullscreen landscape screen where one OnTouchListener, this activity, serves the joystick
 * panel, the gesture panel and the intercepting layout, and onTouch branches on view id. On the
 * joystick, a thumb image and an inner ring follow the finger: the ring is clamped inside the
 * thumb, and the thumb is dragged along. On release the thumb dims and returns to the home spot
 * computed by layoutThumb. On the gesture panel, the distance between down and up is classified as
 * a tap or one of four swipes, and a short feedback animation plays. A Timer task periodically
 * shows the direction hint again, and an event-bus subscription between onStart and onStop handles
 * payment and disconnect events.
 */
package com.bravoro.hexlink.mode;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.layout.SbrcLandscapeLayout;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.payment.PaymentDialog;
import com.bravoro.hexlink.payment.PaymentEvent;
import com.bravoro.hexlink.payment.PaymentResult;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Landscape control screen with a joystick panel and a swipe/tap gesture panel. It closes itself
 * when the SBRC link is down or the TV disconnects.
 */
public class LandscapeControl extends BaseDialogActivity implements View.OnTouchListener {
	
    ImageView directionImage;
    ImageView arrowImage;
    ImageView dragImage;
    private SbrcLandscapeLayout interceptLayout;
    private ImageView thumbImage;
    private View ringView;
    private RelativeLayout joystickPanel;
    private RelativeLayout gesturePanel;
    private Point thumbPosition;
    private float thumbHalfWidth;
    private float thumbHalfHeight;
    private float ringHalfWidth;
    private float ringHalfHeight;
    private int ringInset;

    /**
     * Start point of the current gesture-panel touch, overwritten on each down. The defaults use
     * integer math, so a long side of 1920 gives 1440 and a short side of 1080 gives 540.
     */
    private int downX = ScreenConfig.ScreenMetrics.longSide * 3/4;
    private int downY = ScreenConfig.ScreenMetrics.shortSide / 2;

    int gestureState = 1;
    
    /**
     * Dialog opened for a payment order event, kept so a later successful result can dismiss it.
     */
    private Dialog statusDialog = null;

    /**
     * Static sets shared by all instances. Each onCreate replaces them, so their listeners refer
     * to the most recently created activity.
     */
    private static AnimationSet fadeAnimation;
    private static AnimationSet flashAnimation;

    /**
     * The task holds a reference to this activity and runs on the Timer's own thread until
     * onDestroy cancels the timer.
     */
    private TimerTask fade_task = new HintTimerTask(this);
    private Timer timer = new Timer();

    static {
        fadeAnimation = new AnimationSet(false);
        flashAnimation = new AnimationSet(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("StrictMode", "New intent with flags " + intent.getFlags());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("StrictMode", "LandscapeControl onCreate:" + this + " intent=" + getIntent());
        setContentView(R.layout.landscape_mode);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                );

        joystickPanel = (RelativeLayout) findViewById(R.id.joystick_panel);
        joystickPanel.setOnTouchListener(this);

        gesturePanel = (RelativeLayout) findViewById(R.id.gesture_panel);
        gesturePanel.setOnTouchListener(this);

        findViewById(R.id.joystick_background);
        thumbImage = (ImageView) findViewById(R.id.touch_toggle);
        ringView = findViewById(R.id.inner_touch_toggle);
        interceptLayout = (SbrcLandscapeLayout) findViewById(R.id.sbrc_landscape_layout);
        interceptLayout.setOnTouchListener(this);

        // layoutThumb reads the thumb's width and height, so it is posted to run after the view is
        // laid out rather than called directly here.
        thumbImage.post(new Runnable() {
            @Override
            public void run() {
                layoutThumb();
            }
        });

        arrowImage = (ImageView) findViewById(R.id.arrow_feedback);
        directionImage = (ImageView) findViewById(R.id.gesture_panel_view);
        dragImage = (ImageView) findViewById(R.id.dragging_feedback_ring);

        // Each set fades in over 333 ms, then fades out from 333 ms to 666 ms. The listener sits
        // on the fade-out, so its end hides the image once the whole set has finished.
        fadeAnimation = new AnimationSet(false);
        flashAnimation = new AnimationSet(false);
        AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
        fadein.setDuration(333);
        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
        fadeout.setDuration(333);
        fadeout.setStartOffset(333);
        fadeout.setAnimationListener(new ThumbFadeListener(this));
        fadeAnimation.addAnimation(fadein);
        fadeAnimation.addAnimation(fadeout);


        AlphaAnimation flash_fadein = new AlphaAnimation(0.0f, 1.0f);
        flash_fadein.setDuration(333);
        AlphaAnimation flash_fadeout = new AlphaAnimation(1.0f, 0.0f);
        flash_fadeout.setDuration(333);
        flash_fadeout.setStartOffset(333);
        flash_fadeout.setAnimationListener(new FlashFadeListener(this));
        flashAnimation.addAnimation(flash_fadein);
        flashAnimation.addAnimation(flash_fadeout);

        // The first hint check runs after 1000 ms, then one runs every 5000 ms.
        timer.schedule(fade_task, 1000, 5000);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // UMeng onResume
        MobclickAgent.onResume(this);
        AnalyticsReporter.sendScreen("LandscapeControl");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread, so HintTimerTask no longer posts work to this activity after it
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * super is not called, so the view hierarchy's state is not saved either.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // deliberately does not save any state
    }

    public final void toMain(View view) {
        Logger.d("StrictMode", "LandscapeControl toMain:" + this);
        AnalyticsReporter.sendEvent("OperationMiniService", "ClickExitOnLandscapeMode");
        Intent intent = new Intent(this, HexMain.class);
        startActivity(intent);
    }

    /**
     * The first call computes the home position and caches it in thumbPosition, and later calls,
     * such as the one on ACTION_UP, reuse it. The home spot is one eighth of the long side minus
     * the thumb width; for example, 1920 / 8 = 240 and a width of 150 gives x = 90. The ring is
     * offset by a quarter of the thumb_image_size dimension.
     */
    private final void layoutThumb() {
        if (null == thumbPosition) {

            int x = ScreenConfig.ScreenMetrics.longSide / 8;
            int y = ScreenConfig.ScreenMetrics.shortSide / 4;

            thumbPosition = new Point();
            thumbPosition.x = x - thumbImage.getWidth();
            thumbPosition.y = y - thumbImage.getHeight();

            float inset = getResources().getDimension(R.dimen.thumb_image_size) / 4;
            ringInset = (int) inset;
        }

        thumbImage.setX(thumbPosition.x);
        thumbImage.setY(thumbPosition.y);

        ringView.setX(thumbImage.getX() + ringInset);
        ringView.setY(thumbImage.getY() + ringInset);
    }

    /**
     * Returns x limited to the inclusive range a to b; if a is greater than b, the result is a.
     * For example, clamp(50, 10, 40) is 40 and clamp(5, 10, 40) is 10. A NaN x fails every
     * comparison and is returned unchanged.
     */
    static float clamp(float x, float a, float b) {
        if (a > b) b = a;
        if (a < x && x < b) return x;
        if (x <= a) return a;
        if (x >= b) return b;
        return x;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Every touch on any of the three views first checks the SBRC session. When it is down,
        // the screen closes and the event is declined.
        if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
            finishWithTransition();
            return false;
        }

        boolean handled = false;

        switch (view.getId()) {
        case R.id.joystick_panel:
            // The halves are recomputed on each event from the current view sizes, using integer
            // division before widening; a height of 75 gives 37.
            thumbHalfHeight = thumbImage.getHeight() / 2;
            thumbHalfWidth = thumbImage.getWidth() / 2;
            ringHalfHeight = ringView.getHeight() / 2;
            ringHalfWidth = ringView.getWidth() / 2;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    thumbImage.setAlpha(1.0f);
                    ringView.setAlpha(1.0f);

                    // The thumb and ring are centred on the finger, using the half-height for x
                    // and the half-width for y. These are equal when the images are square.
                    thumbImage.setX(event.getX() - thumbHalfHeight);
                    thumbImage.setY(event.getY() - thumbHalfWidth);

                    ringView.setX(event.getX() - ringHalfHeight);
                    ringView.setY(event.getY() - ringHalfWidth);

                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The ring's centre is kept at least one fifth of the thumb's height inside
                    // the thumb's edges. With the thumb at x = 100 and a height of 150, the radius
                    // is 30 and ringX is held between 130 and 220.
                    float radius = thumbImage.getHeight() / 5;

                    float x = event.getX();
                    float y = event.getY();

                    float ringX = clamp(x, thumbImage.getX() + radius, thumbImage.getX() + thumbImage.getHeight() - radius);
                    float ringY = clamp(y, thumbImage.getY() + radius, thumbImage.getY() + thumbImage.getWidth() - radius);

                    ringView.setX(ringX - ringHalfHeight);
                    ringView.setY(ringY - ringHalfWidth);

                    if (thumbImage.getX() + thumbHalfHeight < ScreenConfig.ScreenMetrics.longSide / 2) {
                            if (event.getX() < thumbImage.getX()) {
                                thumbImage.setX(thumbImage.getX() + event.getX() - thumbImage.getX());
                            } else if (event.getX() > thumbImage.getX() + thumbHalfHeight * 2) {
                                thumbImage.setX(thumbImage.getX() + event.getX() - thumbImage.getX() - thumbHalfHeight * 2);
                            }
                    } else {
                        if (event.getX() < thumbImage.getX())
                            thumbImage.setX(event.getX());
                    }

                    // Vertically, the top edge jumps to a finger above the thumb, and the bottom
                    // edge jumps to a finger below it.
                    if (event.getY() < thumbImage.getY()) {
                        thumbImage.setY(thumbImage.getY() + event.getY() - thumbImage.getY());
                    } else if (event.getY() > thumbImage.getY() + thumbHalfWidth * 2) {
                        thumbImage.setY(event.getY() - thumbHalfWidth * 2);
                    }

                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, both images dim to 30 percent and return to the cached home
                    // position.
                    thumbImage.setAlpha(0.3f);
                    ringView.setAlpha(0.3f);
                    layoutThumb();

                    handled = true;
                    break;
                default:
                    break;
            }
            break;
        case R.id.gesture_panel:
            // A mode of 999 means unclassified. Every up event is classified into one of these
            // five values, so 999 never reaches the switch.
            final int TOP_TO_DOWN = 2;
            final int LEFT_TO_RIGHT = 6;
            final int RIGHT_TO_LEFT = 4;
            final int DOWN_TO_TOP = 8;
            final int DOUBLE_TAP = 5;
            // Not masked, so only the first finger's down and up are handled here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                    directionImage.setVisibility(View.INVISIBLE);
                    gestureState = 1;
                    arrowImage.setVisibility(View.INVISIBLE);
                    dragImage.setVisibility(View.INVISIBLE);

                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    Point from = new Point(downX, downY);
                    Point to = new Point((int)event.getX(), (int)event.getY());
                    Point delta = new Point(to.x - from.x, to.y - from.y);
                    int mode = 999;
                    // A move under 35 px on both axes counts as a tap, for example dx = 20 and dy
                    // = -10. Otherwise the larger axis decides the direction: dx = 100 with dy =
                    // 40 is LEFT_TO_RIGHT, and a tie such as 50 and 50 goes to the vertical
                    // branch, which gives TOP_TO_DOWN.
                    if (Math.abs(delta.x) < 35 && Math.abs(delta.y) < 35) {
                        mode = DOUBLE_TAP;
                    } else {
                        if (Math.abs(delta.x) > Math.abs(delta.y)) {// left to right or right to left
                            if (delta.x > 0) {// left to right
                                mode = LEFT_TO_RIGHT;
                            } else {// right to left
                                mode = RIGHT_TO_LEFT;
                            }
                        } else {// top to down  or down to top
                            if (delta.y > 0) {
                                mode = TOP_TO_DOWN;
                            } else {
                                mode = DOWN_TO_TOP;
                            }
                        }
                    }
                    // The swipe cases fall through on purpose. Each one sets its arrow image only
                    // when the mode matches, then all four reach the shared show-and-animate
                    // block. LEFT_TO_RIGHT, as the entry case, sets its image without a check.
                    switch (mode) {
                    case DOUBLE_TAP:
                        dragImage.setVisibility(View.VISIBLE);
                        // Centres the tap ring on the lift point before flashing it.
                        dragImage.setX(event.getX() - dragImage.getWidth()/2);
                        dragImage.setY(event.getY() - dragImage.getHeight()/2);
                        dragImage.startAnimation(flashAnimation);
                        handled = true;
                        break;
                    case LEFT_TO_RIGHT:
                        arrowImage.setImageResource(R.drawable.right_arrow);
                    case RIGHT_TO_LEFT:
                        if (mode == RIGHT_TO_LEFT) {
                            arrowImage.setImageResource(R.drawable.left_arrow);
                        }
                    case TOP_TO_DOWN://it is (left to right) or (right to left) or (top to down ). can only be one of them.
                        if (mode == TOP_TO_DOWN) {
                            arrowImage.setImageResource(R.drawable.down_arrow);
                        }
                    case DOWN_TO_TOP://it can be anyone of above and (down to top).
                        if (mode == DOWN_TO_TOP) {
                            arrowImage.setImageResource(R.drawable.up_arrow);
                        }

                        arrowImage.setVisibility(View.VISIBLE);
                        arrowImage.startAnimation(fadeAnimation);
                        handled = true;
                        break;
                    }

                    break;
                default:
                    break;
            }
            break;
        default:
            break;
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        unregisterFromEventBus(this);
        super.onStop();
    }

    /**
     * An order event opens the status dialog. A result event always shows the result dialog, but
     * the status dialog is dismissed and released only on success; a failure leaves it in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaymentEvent e) {
        switch (e.type) {
            case TYPE_ORDER:
                this.statusDialog = PaymentDialog.show3(this, e);
                break;
            case TYPE_RESULT:
                PaymentResult status = (PaymentResult)e.value;
                if (status.success) {
                    if (statusDialog != null) {
                        if (statusDialog.isShowing()) {
                            statusDialog.dismiss();
                        }
                        statusDialog = null;
                    }
                }
                PaymentDialog.showResult(this, status.success, status.message);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisconnectMessage e) {
        // Disconnect closes the screen with a fade, as onTouch does when the session drops.
        finishWithTransition();
    }

    private void finishWithTransition() {
        overridePendingTransition(R.anim.normal_fade_in, R.anim.normal_fade_out);
        finish();
    }

    /**
     * Every few seconds, while no gesture feedback is showing, the gesture hint comes back.
     */
    static final class HintTimerTask extends TimerTask {
        final LandscapeControl activity;

        HintTimerTask(LandscapeControl activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // TimerTask.run executes on the Timer thread, so the view checks and changes are
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.arrowImage != null && activity.arrowImage.getVisibility() != View.VISIBLE
                            && activity.dragImage.getVisibility() != View.VISIBLE) {
                        activity.directionImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Hides the direction arrow once its fade-out ends.
     */
    static final class ThumbFadeListener implements Animation.AnimationListener {
        final LandscapeControl activity;

        ThumbFadeListener(LandscapeControl activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the fade-out in fadeAnimation ends, at 666 ms. The timer task checks this
            // image's visibility before showing the direction hint again.
            activity.arrowImage.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Hides the tap ring once its flash ends.
     */
    static final class FlashFadeListener implements Animation.AnimationListener {
        final LandscapeControl activity;

        FlashFadeListener(LandscapeControl activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs at the end of flashAnimation's fade-out, letting HintTimerTask show the
            // direction hint again.
            activity.dragImage.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
