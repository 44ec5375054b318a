/*
 * Draws a ring-and-dot marker under each finger touching the layout, for pointer ids 0 to 9.
 * initPointers creates ten hidden markers keyed by id in a SparseArray. onTouchEvent shows and
 * animates in the marker for a new pointer, repositions visible markers on move by setting their
 * margins, and animates a marker out when its pointer lifts; the final up, cancel or outside event
 * hides them all. Container visibility is the shared state: the hide animation's end listener sets
 * it to GONE, and movePointers repositions only containers that are VISIBLE.
 */
package com.bravoro.hexlink.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;

public class PortraitTouchLayout extends RelativeLayout {
    public PortraitTouchLayout(Context context) {
        super(context);
        initPointers(context);
    }

    public PortraitTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPointers(context);
    }

    /**
     * Half of each size is subtracted from the touch point so that the marker is centred on the
     * finger.
     */
    private int pointerWidth = 0;
    private int pointerHeight = 0;

    /**
     * The key is the MotionEvent pointer id. hideAllPointers walks positions 0 to 9 with valueAt,
     * which matches the ten entries put here.
     */
    private final SparseArray<Pointer> pointers = new SparseArray<Pointer>(10);
    Context context = null;
    /**
     * Replaced in initPointers by the pointer_whole_size dimension; 80 is only the initial value.
     */
    private int pointerSize = 80;

    /**
     * Adds each marker as a child sized pointerSize square and starts it GONE, so nothing shows
     * until a finger goes down.
     */
    private final void initPointers(Context context) {
        this.context = context;
        final Resources resources = getResources();
        pointerSize = resources.getDimensionPixelSize(R.dimen.pointer_whole_size);
        pointerWidth = pointerSize;
        pointerHeight = pointerSize;
        for (int i = 0; i < 10; i++) {
            final Pointer pointer = new Pointer(this.context);
            pointer.index = i;
            pointer.container.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointerSize, pointerSize);
            addView(pointer.container, params);
            pointers.put(i, pointer);
        }
    }

    /**
     * One marker. Despite their names, fadeInAnim runs alpha from 1 to 0 and is used in the hide
     * sets, while fadeOutAnim runs from 0.3 to 1 and is used in the show sets.
     */
    private final class Pointer {
        int index = 0;
        final RelativeLayout container;
        final View outerView;
        final View innerView;
        private final AlphaAnimation fadeInAnim = new AlphaAnimation(1.0f, 0.0f);
        private final AlphaAnimation fadeOutAnim = new AlphaAnimation(0.3f, 1.0f);
        private final ScaleAnimation growInAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private final ScaleAnimation shrinkInAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private final ScaleAnimation shrinkOutAnim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private final ScaleAnimation growOutAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        /**
         * Show: the inner dot grows from 0.9 and the outer ring shrinks from 1.1 while fading up,
         * over 100 ms. Hide: the inner dot shrinks to 0.9 and the ring grows to 1.1 while fading
         * to 0, over 200 ms. fillAfter keeps the end state.
         */
        final AnimationSet outerShowSet = new AnimationSet(true);
        final AnimationSet innerShowSet = new AnimationSet(true);
        private final AnimationSet outerHideSet = new AnimationSet(true);
        private final AnimationSet innerHideSet = new AnimationSet(true);

        final Animation.AnimationListener showListener = new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation a) {
            }

            @Override
            public final void onAnimationEnd(Animation a) {

            }

            @Override
            public final void onAnimationRepeat(Animation a) {

            }
        };
        /**
         * Only innerHideSet carries this listener. When it ends, the whole marker goes GONE, which
         * also stops movePointers from moving it until the next down.
         */
        final Animation.AnimationListener hideListener = new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation a) {
            }

            @Override
            public final void onAnimationEnd(Animation a) {
                innerView.setVisibility(View.GONE);
                outerView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationRepeat(Animation a) {

            }
        };

        private Pointer(Context context) {
            // Inflated without a parent; its layout params come from addView in initPointers.
            this.container = (RelativeLayout) View.inflate(context, R.layout.widget_touch_pointer,null);
            this.innerView = container.findViewById(R.id.touch_pointer_inner);
            this.outerView = container.findViewById(R.id.touch_pointer_outer);
            fadeOutAnim.setDuration(100);
            fadeOutAnim.setFillAfter(true);
            fadeInAnim.setDuration(200);
            fadeInAnim.setFillAfter(true);

            growInAnim.setDuration(100);
            growInAnim.setFillAfter(true);
            shrinkInAnim.setDuration(100);
            shrinkInAnim.setFillAfter(true);

            innerShowSet.addAnimation(fadeOutAnim);
            innerShowSet.addAnimation(growInAnim);
            innerShowSet.setDuration(100);
            innerShowSet.setInterpolator(context,android.R.anim.accelerate_decelerate_interpolator);

            outerShowSet.addAnimation(fadeOutAnim);
            outerShowSet.addAnimation(shrinkInAnim);
            outerShowSet.setDuration(100);
            outerShowSet.setInterpolator(context,android.R.anim.accelerate_decelerate_interpolator);

            innerHideSet.addAnimation(fadeInAnim);
            innerHideSet.addAnimation(shrinkOutAnim);
            innerHideSet.setDuration(200);
            innerHideSet.setInterpolator(context,android.R.anim.accelerate_interpolator);

            outerHideSet.addAnimation(fadeInAnim);
            outerHideSet.addAnimation(growOutAnim);
            outerHideSet.setDuration(200);
            outerHideSet.setInterpolator(context,android.R.anim.accelerate_interpolator);

            innerHideSet.setAnimationListener(hideListener);
            innerShowSet.setAnimationListener(showListener);
        }

        public final void setParams(RelativeLayout.LayoutParams params) {
            this.container.setLayoutParams(params);
        }

        public final RelativeLayout.LayoutParams getParams() {
            return (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        }

        /**
         * clearAnimation cancels any running show animation first, so a quick tap still ends in
         * the hidden state.
         */
        public final void animateHide() {
            outerView.clearAnimation();
            outerView.startAnimation(outerHideSet);
            innerView.clearAnimation();
            innerView.startAnimation(innerHideSet);
        }
    }


    /**
     * Uses the action index to find the id of the pointer that is leaving, not pointer 0.
     */
    private void releasePointer(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int eventId = event.getPointerId(actionIndex);

        Pointer pointer = pointers.get(eventId);
        if (pointer != null) {
            pointer.animateHide();
        }
    }

    /**
     * Caps the loop at ten pointers and skips hidden markers, so a marker whose hide has finished
     * does not reappear. An IllegalArgumentException from reading pointer data ends the pass
     * silently.
     */
    private void movePointers(MotionEvent event) {
        try {
            final int pointerCount = Math.min(event.getPointerCount(), 10);
            for (int i = 0; i < pointerCount; i++) {
                int id = event.getPointerId(i);
                Pointer pointer = pointers.get(id);
                boolean validPointer = pointer.container.getVisibility() == VISIBLE;
                if (validPointer) {
                    final RelativeLayout.LayoutParams params = pointer.getParams();
                    params.leftMargin = (int) (event.getX(i) - pointerWidth / 2);
                    params.topMargin = (int) (event.getY(i) - pointerHeight / 2);
                    pointer.setParams(params);
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Runs the hide animation on all ten markers, whether or not they are showing.
     */
    public final void hideAllPointers() {
        for (int i = 0; i < 10; i++) {
            final Pointer pointer = pointers.valueAt(i);
            pointer.animateHide();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean consumed = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int actionIndex = event.getActionIndex();
                final int id = event.getPointerId(actionIndex);
                final Pointer pointer = pointers.get(id);
                if (pointer != null) {
                    final RelativeLayout.LayoutParams params = pointer.getParams();
                    try {
                        // Example with pointerSize 80: a touch at (300, 500) gives margins 260 and
                        // 460.
                        params.leftMargin = (int) (event.getX(actionIndex) - pointerWidth / 2);
                        params.topMargin = (int) (event.getY(actionIndex) - pointerHeight / 2);
                        pointer.setParams(params);
                        // The container must be VISIBLE for movePointers to track it; the views
                        // are made visible before their show animations start.
                        pointer.container.setVisibility(VISIBLE);
                        pointer.innerView.setVisibility(VISIBLE);
                        pointer.outerView.setVisibility(VISIBLE);
                        pointer.innerView.clearAnimation();
                        pointer.innerView.startAnimation(pointer.innerShowSet);
                        pointer.outerView.clearAnimation();
                        pointer.outerView.startAnimation(pointer.outerShowSet);
                    } catch (IllegalArgumentException ignored) {
                        Logger.warn("error finger id:" + id + " index=" + actionIndex);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                hideAllPointers();
                // Returns false after hiding, so these events are reported as not consumed.
                consumed = false;
                break;

            case MotionEvent.ACTION_UP:
                releasePointer(event);
                // The last finger is released first, then every marker is hidden, clearing any
                // left behind by missed pointer-up events.
                hideAllPointers();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                releasePointer(event);
                break;

            // Hover moves reposition markers the same way as finger moves.
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                movePointers(event);
                break;

            default:
                consumed = false;
                break;
        }

        return consumed;
    }
}
