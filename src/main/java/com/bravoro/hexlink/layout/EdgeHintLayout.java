/*
 * Shows edge hints over the screen while a finger rests near the left or right border. A
 * touch-down within edgeWidth of either border stores that side in `side` and calls showSideHint,
 * which swaps that side's hint for its arrow and hides the keyboard and main hints. A touch-down
 * elsewhere hides the whole layout and declines the gesture. Up, cancel and outside events call
 * fadeOutSideHint, which restores the side hint, fades the arrow out and resets `side` to none.
 * showInputHint brings the layout, keyboard hint and main hint back and ends any side hint. The
 * listener is told when the arrow is shown and when it is hidden.
 */
package com.bravoro.hexlink.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;

public class EdgeHintLayout extends RelativeLayout {

    ImageView keyboardHint;
    int hintTimeout = 1100;

    private ImageView rightHint;
    private ImageView leftHint;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView mainHint;

    private int fadeOutDuration = 1000;
    private int fadeInDuration = 200;
    /**
     * Width in pixels of each active edge strip, set in initViews as shortSide / 16 with integer
     * division; for example, a short side of 1080 gives 67.
     */
    private int edgeWidth;
    private AlphaAnimation fadeOutAnimation = null;
    /**
     * One instance is started on the main hint, both arrows and both side hints, so every fade-in
     * lasts fadeInDuration (200 ms).
     */
    AlphaAnimation fadeInAnimation = null;
    SharedPreferences prefs;
    boolean hintActive;
    boolean hintDismissed = false;


    private Point touchPoint = new Point();
    public enum EdgeSide {
        none,
        left,
        right
    };
    /**
     * Edge the current gesture started on. While it is none, fadeOutSideHint does nothing, so the
     * hidden callback fires at most once per shown arrow.
     */
    private EdgeSide side = EdgeSide.none;

    /**
     * onSideHintShown fires at the end of showSideHint. onSideHintHidden fires from
     * fadeOutSideHint only when a side was set.
     */
    public interface EdgeHintListener {
        void onSideHintShown();
        void onSideHintHidden();
    }
    private EdgeHintListener listener;


    public EdgeHintLayout(Context context) {
        super(context);
        initViews(context);
    }

    public EdgeHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EdgeHintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors run this. The layout must be inflated before the findViewById
     * lookups, because the hint views are children of that inflated layout. edgeWidth is fixed
     * from ScreenConfig.ScreenMetrics at construction and is not recomputed later.
     */
    private void initViews(Context context) {

        // Read only by showInputHint, for the "InputMethod" flag.
        prefs = context.getSharedPreferences("hexlink", Context.MODE_PRIVATE);


        // inflate the layout into this view
        LayoutInflater.from(context).inflate(R.layout.edge_hint_layout, this);

        // set components used
        rightHint = (ImageView) findViewById(R.id.right_side_hint);
        leftHint = (ImageView) findViewById(R.id.left_side_hint);
        leftArrow = (ImageView) findViewById(R.id.edge_hint_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.edge_hint_right_arrow);
        keyboardHint = (ImageView) findViewById(R.id.keyboard_hint);
        mainHint = (ImageView) findViewById(R.id.main_hint);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(fadeInDuration);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(fadeOutDuration);
        // number of pixels detected for activating the hint
        edgeWidth = ScreenConfig.ScreenMetrics.shortSide / 16;
    }


    final void setMainHintVisibility(int visibility) {

        // The main hint only follows the requested visibility while the screen is in portrait.
        // Otherwise it is forced invisible, even for VISIBLE.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainHint.setVisibility(visibility);
            // Only VISIBLE replays the fade-in. INVISIBLE and GONE take effect at once.
            if(visibility == View.VISIBLE)
                mainHint.startAnimation(fadeInAnimation);

        } else {
            mainHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter shadows the field. Any value other than left, including none, takes the
     * right-hand branch. Both hints are made visible first so a side left GONE by an earlier call
     * comes back before the touched side is hidden.
     */
    private final void showSideHint(EdgeSide side) {

        leftHint.setVisibility(View.VISIBLE);
        rightHint.setVisibility(View.VISIBLE);
        ImageView more;

        if (side == EdgeSide.left) {
            more = leftArrow;
            leftHint.setVisibility(View.GONE);

        } else {
            more = rightArrow;
            rightHint.setVisibility(View.GONE);
        }

        more.setVisibility(View.VISIBLE);
        more.startAnimation(fadeInAnimation);
        // These hints stay hidden until showInputHint or setMainHintVisibility shows them again.
        keyboardHint.setVisibility(View.INVISIBLE);
        setMainHintVisibility(View.INVISIBLE);

        if (listener != null)
            listener.onSideHintShown();
    }

    /**
     * Undoes showSideHint for the side stored by onTouchEvent. The hint fades back in, and the
     * arrow fades out over fadeOutDuration.
     */
    private void fadeOutSideHint() {

        if (EdgeSide.none != this.side) {

            ImageView more;

            if (this.side == EdgeSide.left) {
                more = leftArrow;
                leftHint.setVisibility(View.VISIBLE);
                leftHint.startAnimation(fadeInAnimation);

            } else {
                more = rightArrow;
                rightHint.setVisibility(View.VISIBLE);
                rightHint.startAnimation(fadeInAnimation);

            }
            long duration = fadeOutDuration;
            // A fresh animation is built on each call so its HintFadeListener is bound to this
            // arrow. A view animation alone leaves the view's visibility unchanged, so without the
            // listener setting INVISIBLE the arrow would show again at full opacity once the fade
            // ends.
            AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(duration);

            HintFadeListener hintFadeListener = new HintFadeListener(this, false, duration, more);

            outAnimation.setAnimationListener(hintFadeListener);
            more.startAnimation(outAnimation);

            // Clearing the side here makes a second call, such as an up followed by showInputHint,
            // a no-op.
            this.side = EdgeSide.none;

            if (listener != null)
                listener.onSideHintHidden();

        }

    }

    public final void showLayout(int event) {
        setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard hint shows only when the "InputMethod" preference is true; it defaults to false
     * when unset.
     */
    public final void showInputHint() {
        setVisibility(View.VISIBLE);
        final boolean ime = prefs.getBoolean("InputMethod", false);
        keyboardHint.setVisibility(ime ? View.VISIBLE : View.INVISIBLE);
        setMainHintVisibility(View.VISIBLE);
        fadeOutSideHint();
    }

    public final void setListener(EdgeHintLayout.EdgeHintListener listener) {
        this.listener = listener;
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // The action is not masked, so a second finger's pointer-down or pointer-up falls to the
        // default branch and returns false.
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                touchPoint.x = (int) event.getX();
                touchPoint.y = (int) event.getY();

                // side hint
                if (event.getX() < edgeWidth) {
                    side = EdgeSide.left;
                } else if (event.getX() > ScreenConfig.ScreenMetrics.shortSide - edgeWidth) {
                    side = EdgeSide.right;
                } else {
                    // A down outside both strips hides the layout and returns false, so the rest
                    // of that gesture is not delivered to this view.
                    side = EdgeSide.none;
                    setVisibility(INVISIBLE);
                    return false;
                }

                showSideHint(side);

                // Returning true keeps the gesture, so the later up reaches this method and can
                // fade the arrow out.
                return true;
            // Moves are consumed, but `side` stays what the down set, even if the finger leaves
            // the strip.
            case (MotionEvent.ACTION_MOVE):
                if (event.getX() < edgeWidth) {
                    // left
                } else if (event.getX() > ScreenConfig.ScreenMetrics.shortSide - edgeWidth) {

                    // right
                }
                return true;
            case (MotionEvent.ACTION_UP):
                fadeOutSideHint();

                return false;
            case (MotionEvent.ACTION_CANCEL):
            // Cancel and outside fade out, then fall through to the default return of false.
            case (MotionEvent.ACTION_OUTSIDE):
                fadeOutSideHint();
            default:
                return false;
        }

    }

    /**
     * Sets the faded arrow's visibility once its fade ends: shown when visible is true, else hidden.
     */
    static final class HintFadeListener implements Animation.AnimationListener {
        final EdgeHintLayout layout;
        final boolean visible;
        final long duration;
        final ImageView view;

        HintFadeListener(EdgeHintLayout layout, boolean visible, long duration, ImageView view) {
            this.layout = layout;
            this.visible = visible;
            this.duration = duration;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
