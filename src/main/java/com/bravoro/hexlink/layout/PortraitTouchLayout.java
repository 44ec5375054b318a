/*
 * Draws up to six pointer images that follow the fingers of a multi-touch gesture. initPointers
 * adds six hidden ImageViews as children, each with its own layout params, and marks every slot
 * free in pointerActive. activePointers maps each event pointer index, by list position, to the
 * slot drawing it. Down and pointer-down events claim a slot and centre its image on the finger,
 * moves reposition every listed slot, pointer-up frees one slot, and the final up or a cancel
 * clears everything. All touches are refused while AppHelper.getInstance().isReady() is false.
 */
package com.bravoro.hexlink.layout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.AppHelper;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.b.AnimationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortraitTouchLayout extends RelativeLayout {

    private ImageView[] pointerViews;
    private RelativeLayout.LayoutParams[] pointerParams;
    private Map<Integer, Boolean> pointerActive;
    /**
     * Position i holds the slot for event pointer index i. Removing an entry shifts the later
     * slots down by one, and ACTION_MOVE relies on this list order to pick coordinates.
     */
    private List<Integer> activePointers;
    /**
     * Half the pointer drawable's size, subtracted from touch coordinates so the image's centre
     * lands on the finger; a 64 by 64 bitmap gives 32 for each.
     */
    private int halfWidth = 0;
    private int halfHeight = 0;

    public PortraitTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six slots in total. When all six are busy, pointerDown falls back to slot 0.
        pointerViews = new ImageView[6];
        pointerParams = new LayoutParams[6];
        pointerActive = new HashMap<Integer, Boolean>();
        activePointers = new ArrayList<Integer>();
        initPointers(context);
    }

    public PortraitTouchLayout(Context context) {
        super(context);
        pointerViews = new ImageView[6];
        pointerParams = new LayoutParams[6];
        pointerActive = new HashMap<Integer,Boolean>();
        activePointers = new ArrayList<Integer>();
        initPointers(context);
    }

    /**
     * Initialize the touch pointer views
     */
    private final void initPointers(Context context) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.drawable.pointer, bitmapOptions);
        halfWidth = bitmapOptions.outWidth / 2;
        halfHeight = bitmapOptions.outHeight / 2;

        for (int i = 0; i < 6; i++) {
            pointerViews[i] = new ImageView(context);
            // Each view's id equals its slot number, 0 to 5.
            pointerViews[i].setId(i);
            pointerViews[i].setImageResource(R.drawable.pointer);
            pointerViews[i].setVisibility(View.INVISIBLE);

            pointerParams[i] = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            addView(pointerViews[i], pointerParams[i]);
            pointerActive.put(i, false);
        }

    }

    /**
     * If the pointer index is below the list size, the first free slot in 0 to 5 is inserted at
     * that index and marked busy; slot 0 is used if none is free. Otherwise the pointer index
     * itself is appended as the slot number, and pointerActive is left unchanged. For example, a
     * first finger on an empty list appends 0, and a second finger at index 1 appends 1.
     */
    private final void pointerDown(MotionEvent event) {
        try {
            final int pointerIndex = event.getActionIndex();

            if (pointerIndex < activePointers.size()) {
                // falls back to the first pointer when none is free
                int nextPointer = 0;
                for (int pointerKey = 0; pointerKey < 6; pointerKey++) {
                    if (pointerActive.get(pointerKey) == null) {
                        continue;
                    }

                    if (pointerActive.get(pointerKey)) {
                        continue;
                    } else {
                        nextPointer = pointerKey;
                        break;
                    }
                }

                if (-1 != nextPointer) {
                    activePointers.add(pointerIndex, nextPointer);
                    pointerActive.put(nextPointer, true);
                }
            }
            else {
                activePointers.add(pointerIndex);
            }

            if (pointerIndex < activePointers.size()) {
                int pointer = activePointers.get(pointerIndex);
                // A slot number outside 0 to 5 stays in the list but draws nothing.
                if (pointer >= 0 && pointer < pointerViews.length) {
                    pointerViews[pointer].setVisibility(VISIBLE);
                    LayoutParams alp = (LayoutParams) pointerViews[pointer].getLayoutParams();
                    alp.leftMargin = (int) (event.getX(pointerIndex) - halfWidth);
                    alp.topMargin = (int) (event.getY(pointerIndex) - halfHeight);
                    pointerViews[pointer].setLayoutParams(alp);
                    pointerViews[pointer].startAnimation(AnimationCache.fadeIn);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the slot drawn for the lifted pointer. remove takes an int here, so it removes by
     * position, not by value. The fade-out is started, but the view is set GONE immediately
     * afterwards.
     */
    private void pointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        if (pointerIndex < activePointers.size()) {

            int pointer = activePointers.get(pointerIndex);
            if (pointer >= 0 && pointer < pointerViews.length) {
                pointerViews[pointer].startAnimation(AnimationCache.fadeOut);
                pointerViews[pointer].setVisibility(GONE);
                pointerActive.put(pointer, false);
                activePointers.remove(pointerIndex);
            }
        }
    }

    /**
     * Hides all six views, marks every slot free and empties the index map. This is used on the
     * final up and on cancel.
     */
    public final void resetPointers() {
        for (int i = 0; i < 6; i++) {
            pointerViews[i].setVisibility(View.INVISIBLE);
            pointerActive.put(i, false);
        }
        activePointers.clear();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (!AppHelper.getInstance().isReady()) {
            return false;
        }

        // Masking lets the down and up events of second and later fingers reach their own cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            	pointerDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                try {
                    // The counter stands for the event pointer index matching each list entry. A
                    // skipped out-of-range slot does not advance it.
                    int pointerIndex = 0;
                    for (Integer pointer: activePointers) {

                        if (pointer >= pointerViews.length) {
                            continue;
                        }


                        // These are the same params objects added with each view in initPointers,
                        // so updating and reapplying them moves the view.
                        pointerParams[pointer].leftMargin = (int) (event.getX(pointerIndex) - halfWidth);
                        pointerParams[pointer].topMargin = (int) (event.getY(pointerIndex) - halfHeight);
                        pointerViews[pointer].setLayoutParams(pointerParams[pointer]);

                        pointerIndex++;
                    }
                } catch (java.lang.IllegalArgumentException e) {
                    e.printStackTrace();
                }

                return true;
            case MotionEvent.ACTION_UP:
            	pointerUp(event);
            	// On the last finger's up, every slot is cleared even after pointerUp, so no stray
            	// pointer image stays visible.
            	resetPointers();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                resetPointers();
                return false;
            case MotionEvent.ACTION_POINTER_UP:
            	pointerUp(event);
                return true;
            default:
                return false;
        }
    }

}
