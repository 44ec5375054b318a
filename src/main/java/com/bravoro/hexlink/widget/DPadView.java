/*
 * An on-screen directional pad that turns touches into DPAD key codes for a DirectionListener.
 * init inflates the layout and wires the centre child to send KEYCODE_DPAD_CENTER. onTouchEvent
 * classifies each press and release point with getTouchDirection. On a press inside the circle it
 * rotates and fades in the highlight image; on release it sends the matching key and fades the
 * highlight out. Classification treats the view as a circle whose diameter is the view width,
 * centred at half the width on both axes.
 */
package com.bravoro.hexlink.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.R;

public class DPadView  extends RelativeLayout{
    /**
     * Receives KeyEvent DPAD key codes; notifyDirection never passes KEYCODE_UNKNOWN.
     */
    public interface DirectionListener{
        public void onDirection(int direction);
    }

    /**
     * Public and optional; while it is null, every direction is dropped.
     */
    public DirectionListener listener = null;

    private ImageView effectView;
    Context context;

    public DPadView(Context context) {
        this(context, null);
    }

    public DPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DPadView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(final Context context){
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_dpad, this, true);
        effectView = (ImageView) findViewById(R.id.dpad_effect);
        findViewById(R.id.dpad_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDirection(KeyEvent.KEYCODE_DPAD_CENTER);
            }
        });
    }

    // 0: right, 90:down, 180:left, 270: up; 360: center
    private int getTouchDirection(MotionEvent event){
        // Height is ignored: both offsets are taken from width/2. Example with width 200: a touch
        // at (170, 90) gives x 70 and y -10, inside the radius, mostly horizontal, so 0 (right). A
        // touch at (10, 10) gives 16200, which is not below 10000, so 360. Ties in magnitude go to
        // the vertical axis.
        final int size = getWidth();
        final int radius  = size/2;
        final int index = event.getActionIndex();
        final float x = event.getX(index) - radius;
        final float y = event.getY(index) - radius;
        final int dist = (int)(x * x + y * y);
        final int radiusSquare = radius * radius;
        if(dist<radiusSquare){
            if(Math.abs(x)>Math.abs(y)){
                return x>0? 0: 180;
            }else{
                return y>0? 90: 270;
            }
        }else{
            return 360;
        }
    }

    /**
     * Records whether the highlight was faded in, so that it is faded out only after a matching
     * fade in.
     */
    private boolean pressed = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch(action){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:{
                // A press outside the circle shows no highlight and does not set pressed.
                final int degree = getTouchDirection(event);
                if(degree != 360){
                    effectView.setRotation(degree);
                    ViewFadeHelper.fadeIn(effectView);
                    pressed = true;
                }
            }break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:{
                // The direction comes from where the finger lifts, not where it pressed: pressing
                // left and sliding right sends KEYCODE_DPAD_RIGHT.
                final int degree = getTouchDirection(event);
                final int keyCode;
                switch(degree){
                    case 0:{
                        keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    }break;
                    case 90:{
                        keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    }break;
                    case 180:{
                        keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    }break;
                    case 270:{
                        keyCode = KeyEvent.KEYCODE_DPAD_UP;
                    }break;
                    default:{
                        keyCode = KeyEvent.KEYCODE_UNKNOWN;
                    }
                }
                
                // A release outside the circle or a cancel sends nothing.
                if(degree != 360 && action != MotionEvent.ACTION_CANCEL){
                    notifyDirection(keyCode);
                }

                if (pressed) {
                    ViewFadeHelper.fadeOut(effectView);
                    pressed = false;
                }

            }break;
            default:{

            }
        }
        // Returns true for every event, so this view keeps receiving the rest of each gesture.
        return true;
    }

    private void notifyDirection(int keyCode){
        if(listener!=null && keyCode!= KeyEvent.KEYCODE_UNKNOWN){
            listener.onDirection(keyCode);
        }
    }
}
