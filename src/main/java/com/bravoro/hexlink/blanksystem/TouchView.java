/*
 * Turns single-finger gestures into D-pad key codes sent through HexlinkController while the SBRC
 * session is not connected, and forwards raw motion events through the SBRC client while it is.
 * While the finger moves, each time it travels past a distance threshold since the last step, a
 * delayed task sends a direction key and sets locked. On lift, pending steps are dropped and,
 * unless a step already fired, a quick tap sends center or a short flick sends one direction. An
 * attached cursor image is kept centred under the finger, and a listener is told when it shows or
 * hides. attachCursor must be called before the first touch, because showCursor and hideCursor use
 * the cursor directly.
 */
package com.bravoro.hexlink.blanksystem;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bravoro.hexlink.ScreenConfig;

/**
 * View that turns finger gestures into D-pad key presses, or forwards raw motion events while the
 * TV's SBRC link, which takes touches, is up. It also keeps an attached cursor image under the finger.
 */
public class TouchView extends View {

	/**
	 * Where the finger went down; on lift these decide between tap and flick.
	 */
	private float downX, downY;
	private long downTime;
	/**
	 * Reference point for repeated steps, moved to the finger each time a step is posted.
	 */
	private float currentX, currentY;
	/**
	 * Steps posted in this gesture, capped at 10; only the values 0 and 1 change the thresholds.
	 */
	private int swipeCount;
	/**
	 * Fraction of the screen's short side a move must exceed to post a step.
	 */
	private float threshold;
	private Handler handler = new Handler();
	/**
	 * Set by a swipe task once its key is sent; while true, the lift sends neither tap nor flick.
	 */
	boolean locked;
	private ImageView cursor;
	private CursorListener listener;
	
	public TouchView(Context context) {
		this(context, null);
	}

	public TouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent v = getParent();
		// Stops the parent from taking over the gesture, so moves keep reaching this view;
		// onDetachedFromWindow lifts the request.
		v.requestDisallowInterceptTouchEvent(true);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewParent v = getParent();
		v.requestDisallowInterceptTouchEvent(false);
	}
	
	public final void attachCursor(ImageView cursor, CursorListener listener) {
		this.cursor = cursor;
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Lays the cursor out around (x, y) at its current size; for a 40x40 cursor at (100, 200) the
	 * bounds are (80, 180) to (120, 220). Does nothing if no cursor is attached.
	 */
	private void moveCursor(int x, int y) {
		if (cursor != null) {
			cursor.layout(x - (cursor.getWidth() / 2),
							y - (cursor.getHeight() / 2), 
							x + (cursor.getWidth() / 2), 
							y + (cursor.getHeight() / 2));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gesture mode is used while the SBRC link is down.
		if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				currentX = downX = event.getX();
				currentY = downY = event.getY();
				downTime = event.getDownTime();
				locked = false;
				swipeCount = 0;
				showCursor();
				moveCursor((int)currentX, (int)currentY);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				moveCursor((int) event.getX(), (int) event.getY());
				float dx = event.getX() - currentX;
				float dy = event.getY() - currentY;
				// With a short side of 1080 px, the first step needs more than 183.6 px of travel
				// and later steps more than 324 px.
				if (0 == swipeCount) {
					threshold = 0.17f;
				} else {
					threshold = 0.3f;
				}
				float afx = Math.abs(dx);
				float afy = Math.abs(dy);
				// The second step also loses 0.13 of the short side from each axis, so on 1080 px
				// it needs about 324 + 140.4 = 464.4 px.
				if (1 == swipeCount) {
					float limit = 0.13000001f * ScreenConfig.ScreenMetrics.shortSide;
					afx -= limit;
					afy -= limit;
				}
				if ((afx > ScreenConfig.ScreenMetrics.shortSide * threshold) || (afy > ScreenConfig.ScreenMetrics.shortSide * threshold)) {
					if (swipeCount < 10) {
						swipeCount++;
					}
					// The larger axis picks the direction; an exact tie counts as horizontal.
					if (afx >= afy) {
						if (dx > 0) {
							// The key goes out 100 ms later; a lift within that time removes the
							// task, so no key is sent.
							handler.postDelayed(new SwipeRightTask(TouchView.this), 100);
						} else {
							handler.postDelayed(new SwipeLeftTask(TouchView.this), 100);
						}
					} else {
						if (dy > 0) {
							handler.postDelayed(new SwipeDownTask(TouchView.this), 100);
						} else {
							handler.postDelayed(new SwipeUpTask(TouchView.this), 100);
						}
					}
					currentX = event.getX();
					currentY = event.getY();
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Drops any step posted in the last 100 ms, so a lift never sends a late step key.
				handler.removeCallbacksAndMessages(null);
				long upTime = event.getEventTime();
				float upX = event.getX();
				float upY = event.getY();
				float dx = upX - downX;
				float dy = upY - downY;
				double offset = Math.sqrt(dx * dx + dy * dy);
				// Tap: under 150 ms, drift under 1/100 of the short side (10.8 px on 1080), and no
				// step fired.
				if ((upTime - downTime < 150) && (offset < ScreenConfig.ScreenMetrics.shortSide / 100f) && !locked) {
					if (null != HexlinkController.getInstance()) {
						HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
					}
				} else if ((!locked) && (upTime - downTime < 800)) {
					dx = event.getX() - downX;
					dy = event.getY() - downY;
					if ((Math.abs(dx) > ScreenConfig.ScreenMetrics.shortSide / 30f)
							|| (Math.abs(dy) > ScreenConfig.ScreenMetrics.shortSide / 30f)) {
						// Horizontal
						if (Math.abs(dx) > Math.abs(dy)) {
							if (dx > 0) {
								// Right
								if (null != HexlinkController.getInstance()) {
									HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
								}
							} else {
								// Left
								if (null != HexlinkController.getInstance()) {
									HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
								}
							}
							// Vertical
						} else {
							if (dy > 0) {
								// Down
								if (null != HexlinkController.getInstance()) {
									HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
								}
							} else {
								// Up
								if (null != HexlinkController.getInstance()) {
									HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
								}
							}
						}
					}
				}

				// Clears the gesture so the next ACTION_DOWN starts from fresh values.
				currentX = currentY = downX = downY = 0;
				swipeCount = 0;
				hideCursor();
				break;
			}
			case MotionEvent.ACTION_OUTSIDE:
				swipeCount = 0;
				hideCursor();
				break;
			default:
				break;
			}
			result = super.onTouchEvent(event);
			return result;
		}
		// Touch mode forwards events unchanged.
		boolean result = false;
		// Masked actions let secondary-pointer events through as ACTION_POINTER_DOWN and UP.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			HexlinkController.getSbrcClient().sendTouch(event, false);
			showCursor();
			moveCursor((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			moveCursor((int) event.getX(), (int) event.getY());
			HexlinkController.getSbrcClient().sendTouch(event, false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		{
			hideCursor();
			HexlinkController.getSbrcClient().sendTouch(event, false);
			break;
		}
		// Extra fingers are forwarded without moving the cursor.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			HexlinkController.getSbrcClient().sendTouch(event, false);
			break;
		default:
			break;
		}
		result = super.onTouchEvent(event);
		return result;
	}

	private void showCursor() {
		cursor.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onCursorShown();
		}
	}
	private void hideCursor() {
		// INVISIBLE keeps the cursor's layout space, so moveCursor can still place it.
		cursor.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onCursorHidden();
		}
	}
	
	public interface CursorListener {
		void onCursorShown();
		void onCursorHidden();
	}

	/**
	 * One step of a long swipe right: locks out the tap and flick keys of the lift, and sends the key.
	 */
	static final class SwipeRightTask implements Runnable {
		final TouchView view;

		SwipeRightTask(TouchView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.locked = true;
			HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	/**
	 * One step of a long swipe left: locks out the tap and flick keys of the lift, and sends the key.
	 */
	static final class SwipeLeftTask implements Runnable {
		final TouchView view;

		SwipeLeftTask(TouchView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.locked = true;
			HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
		}
	}

	/**
	 * One step of a long swipe down: locks out the tap and flick keys of the lift, and sends the key.
	 */
	static final class SwipeDownTask implements Runnable {
		final TouchView view;

		SwipeDownTask(TouchView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.locked = true;
			HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	/**
	 * One step of a long swipe up: locks out the tap and flick keys of the lift, and sends the key.
	 */
	static final class SwipeUpTask implements Runnable {
		final TouchView view;

		SwipeUpTask(TouchView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.locked = true;
			HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
		}
	}
}
