/*
 * Runs a landscape gamepad screen: the left pad draws a virtual joystick as a circle and a point
 * that follow the finger. The right pad splits into diagonal Y/X/A/B regions, and L and R buttons
 * sit beside them. Touch handling here only swaps images and positions; no input is sent in this
 * code. onStart forces the SBRC session into the joystick-gamepad interface mode and onStop forces
 * it back to standard. Event-bus handlers close the screen on disconnect and hand over to HexMain
 * when the TV switches to standard input.
 */
package com.bravoro.hexlink.mode;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.layout.SbrcLandscapeLayout;
import com.bravoro.hexlink.sbrc.SbrcProtectedThread.InputModeMapping;

import bravoro.sbrc.UserInterfaceMode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HandleMode extends BaseDialogActivity implements OnClickListener,OnTouchListener{
	RelativeLayout leftPad;//这个就是左边的圆区域
	ImageView circleImage,pointImage;
	
	RelativeLayout rightPad;
	private ImageView fiveKeyButton;
	private ImageView joystickButton;
	private ImageView aButton;
	private ImageView bButton;
	private ImageView xButton;
	private ImageView yButton;
	private ImageView leftButton;
	private ImageView rightButton;
	/**
	 * Field initialisers read the metrics at construction, and onCreate reads them again. The
	 * halving is integer division, so 1919 gives 959.
	 */
	int screenWidth = ScreenConfig.ScreenMetrics.longSide;
	float halfScreenWidth = screenWidth / 2;
	/*
	 * calculate the move postion of small circle
	 * */
	float radius;
	float halfCircleWidth;
	float pointRadius;
	float pointHalfWidth;

	/**
	 * Cached joystick home position; null means it still has to be computed from laid-out sizes.
	 */
	Point circleOffset;
	int pointOffset;
	
	SbrcLandscapeLayout touchLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_mode);
		// 统一去掉状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The preference defaults to true, so the screen stays on unless the user turned it off.
		boolean lockScreen = deviceManager.preferences.getBoolean("LockScreenControl", true);
		
		if (lockScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		screenWidth = ScreenConfig.ScreenMetrics.longSide;
		halfScreenWidth = screenWidth / 2;
		
		leftPad = (RelativeLayout) findViewById(R.id.center_left);
		circleImage = (ImageView) findViewById(R.id.handle_model_circle);
		pointImage = (ImageView) findViewById(R.id.handle_model_point);
		// Runs before layout, when image sizes are 0. The offsets are therefore discarded and
		// recomputed on the first ACTION_UP.
		centerCircle();
		
		rightPad = (RelativeLayout) findViewById(R.id.center_right_touch);
		fiveKeyButton = (ImageView) findViewById(R.id.handle_model_fivekey_btn);
		joystickButton = (ImageView) findViewById(R.id.handle_model_joystick_btn);

		
		leftButton = (ImageView) findViewById(R.id.handle_model_left_btn);
		rightButton = (ImageView) findViewById(R.id.handle_model_right_btn);
		aButton = (ImageView) findViewById(R.id.handle_model_a_btn);
		bButton = (ImageView) findViewById(R.id.handle_model_b_btn);
		xButton = (ImageView) findViewById(R.id.handle_model_x_btn);
		yButton = (ImageView) findViewById(R.id.handle_model_y_btn);
		touchLayout = (SbrcLandscapeLayout) findViewById(R.id.HandleModeTouchLayout);
		touchLayout.setOnTouchListener(this);
		fiveKeyButton.setOnClickListener(this);
		joystickButton.setOnClickListener(this);
		leftPad.setOnTouchListener(this);
		rightPad.setOnTouchListener(this);
		leftButton.setOnTouchListener(this);
		rightButton.setOnTouchListener(this);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		updateButtonImages(true);
	}


	/**
	 * Puts the circle's bottom-right corner at (longSide/8, shortSide/4) and centres the point
	 * inside it. With 1920×1080 and a 200×200 circle, the circle goes to (40, 70). An 80 px point
	 * gets offset 60, landing at (100, 130).
	 */
	private final void centerCircle() {
		// Offsets are computed from the laid-out image sizes and reused. Before layout the sizes are
		// 0, so offsets computed then are not kept.
		if(circleOffset == null) {
			int w = ScreenConfig.ScreenMetrics.longSide / 8;
			int h = ScreenConfig.ScreenMetrics.shortSide / 4;
			circleOffset = new Point();
			circleOffset.x = w - circleImage.getWidth();
			circleOffset.y = h - circleImage.getHeight();
			pointOffset = (circleImage.getWidth() - pointImage.getWidth()) / 2;
		}
		circleImage.setX(circleOffset.x);
		circleImage.setY(circleOffset.y);
		pointImage.setX(circleImage.getX() + pointOffset);
		pointImage.setY(circleImage.getY() + pointOffset);
		if (circleImage.getWidth() == 0) circleOffset = null;
	}

	
	/**
	 * true highlights the joystick icon. onResume passes true, so returning from the five-key
	 * screen re-highlights the joystick.
	 */
	private void updateButtonImages(boolean isJoystick) {
		if (isJoystick) {
			fiveKeyButton.setImageResource(R.drawable.fivekey_nor);
			joystickButton.setImageResource(R.drawable.joystick_fcous);
		} else {
			fiveKeyButton.setImageResource(R.drawable.fivekey_focus);
			joystickButton.setImageResource(R.drawable.joystick_nor);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handle_model_fivekey_btn:
			// Highlights the five-key icon before leaving, so it shows the choice while the
			// transition runs.
			updateButtonImages(false);
			launchMain();
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// Coordinates are relative to the view that received the touch, so each pad measures from
		// its own top-left corner.
		float tx = evt.getX();
		float ty = evt.getY();
		int btn = 0;
		switch (v.getId()) {
		case R.id.center_left:
			//calculate the small point real radius
			radius = circleImage.getHeight() / 2;
			halfCircleWidth = circleImage.getWidth() / 2;
			pointRadius = pointImage.getHeight() / 2;
			pointHalfWidth = pointImage.getWidth() / 2;
			// 0.75 of the radius: the edge where the circle block could go
			final int IMAGE_OFFSET = (int) (radius * 0.75);
			switch (evt.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// move the circle and the center point to the touch position
				circleImage.setX(tx - radius);
				circleImage.setY(ty - halfCircleWidth);
				pointImage.setX(tx - pointRadius);
				pointImage.setY(ty - pointHalfWidth);
				break;
			case MotionEvent.ACTION_UP:
				centerCircle();
				break;
			case MotionEvent.ACTION_MOVE:
				float cbx = circleImage.getX();
				float cby = circleImage.getY();
				// A border of one fifth of the circle height keeps the point inside the ring, e.g.
				// 40 px for a 200 px circle.
				float insetBorder = circleImage.getHeight()/5;
				//circle scope
				float morex = LandscapeControl.clamp(tx, cbx + insetBorder, halfScreenWidth);
				float morey = LandscapeControl.clamp(ty, cby + insetBorder, cby + circleImage.getWidth() - insetBorder);
				//compute point displacement
				pointImage.setX(morex - pointRadius);
				pointImage.setY(morey - pointHalfWidth);
				// While the circle's centre is left of the midpoint minus the offset, it is
				// dragged when the touch comes within the offset of either side. With radius 100,
				// cbx 300 and offset 75, a touch at 360 moves the circle to 285. A touch at 440
				// moves it to 315.
				if (radius + cbx < ScreenConfig.ScreenMetrics.longSide / 2 - IMAGE_OFFSET) {
					if (tx < cbx + IMAGE_OFFSET) {
						circleImage.setX(tx - IMAGE_OFFSET);
					} else if (tx > cbx + radius*2 - IMAGE_OFFSET) {
						circleImage.setX(tx - radius*2 + IMAGE_OFFSET);
					}
					
				} else {
					// Near the midpoint the circle only follows leftward moves that pass its left
					// edge, so it cannot be pushed across the midline.
					if (tx < cbx) {
						circleImage.setX(tx);
					}
				}
				// The vertical drag follows the same rule without a midpoint limit.
				if (ty < cby + IMAGE_OFFSET) {
					// circle boundary must include move boundary
					circleImage.setY(ty - IMAGE_OFFSET);
				} else if (ty > cby + halfCircleWidth*2 - IMAGE_OFFSET) {
					circleImage.setY(ty - halfCircleWidth*2 + IMAGE_OFFSET);
				}
				break;
			}
			break;
		case R.id.center_right_touch:
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// compute the ABXY button touch section
				int screenWidthTmp = ScreenConfig.ScreenMetrics.longSide;
				int screenHeightTmp = ScreenConfig.ScreenMetrics.shortSide;
				float y1, y2;

				float velX;
				if (tx < (screenWidthTmp / 2) / 2.0F && tx > 0) {
					
					velX = (float) screenHeightTmp / (float) (screenWidthTmp / 2);
					y1 = velX * tx;
					y2 = screenHeightTmp - y1;
					if (ty > 0 && ty < y1) {
						btn = 1;
					}
					if (ty > y1 && ty < y2) {
						btn = 2;
					}
					if (ty > y2) {
						btn = 3;
					}
				}
				float btx = screenWidthTmp / 2 - tx;
				if (tx > (screenWidthTmp / 2) / 2.0F) {
					velX = (float) screenHeightTmp / (float) (screenWidthTmp / 2);
					y1 = velX * btx;
					y2 = screenHeightTmp - y1;
					if (ty > 0 && ty < y1) {
						btn = 1;
					}
					if (ty > y1 && ty < y2) {
						btn = 4;
					}
					if (ty > y2) {
						btn = 3;
					}
				}
				
				// Touches exactly on a boundary, or at tx ≤ 0, match no region and leave all
				// buttons unpressed.
				if (btn == 0) {
					break;
				}
				
				switch (btn) {
				case 1:
					yButton.setBackgroundResource(R.drawable.btn_y_press);
					break;
				case 2:
					xButton.setBackgroundResource(R.drawable.btn_x_press);
					break;
				case 3:
					aButton.setBackgroundResource(R.drawable.btn_a_press);
					break;
				case 4:
					bButton.setBackgroundResource(R.drawable.btn_b_press);
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// All four are reset on release because which one was pressed is not stored.
				yButton.setBackgroundResource(R.drawable.btn_y_nor);
				xButton.setBackgroundResource(R.drawable.btn_x_nor);
				aButton.setBackgroundResource(R.drawable.btn_a_nor);
				bButton.setBackgroundResource(R.drawable.btn_b_nor);
				break;
			}
			break;
		case R.id.handle_model_left_btn:
			// getAction is compared unmasked here, unlike the left pad, so only single-pointer
			// DOWN/UP/CANCEL/OUTSIDE match.
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				leftButton.setBackgroundResource(R.drawable.btn_l_press);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				leftButton.setBackgroundResource(R.drawable.btn_l_nor);
				break;
			}
			break;
		case R.id.handle_model_right_btn:
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rightButton.setBackgroundResource(R.drawable.btn_r_press);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				rightButton.setBackgroundResource(R.drawable.btn_r_nor);
				break;
			}
			break;
		}
		// Every touch is consumed, so the pads keep receiving MOVE and UP for gestures they
		// started.
		return true;
	}
	
	private final void launchMain() {
		Intent intent2main = new Intent(this, HexMain.class);
		startActivity(intent2main);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DisconnectMessage event) {
			// Closes the gamepad with a slide-down animation when the connection drops.
			overridePendingTransition(R.anim.slide_to_down, R.anim.scale_none);
			finish();
	}
	
	/**
	 * The TV switched the phone back to the standard mode: the gamepad is no longer wanted.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(InputModeMapping event) {
		// Any other input mode leaves the gamepad open.
		if (event.inputMode == InputModeMapping.InputMode.MODE_STANDARD) {
		launchMain();
		finish();
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// The gamepad mode is forced only while the screen is visible. onStop restores standard
		// mode, so every start must be paired with a stop.
		HexlinkController.getSbrcClient().sbrcSession.forceUserInterfaceMode(new UserInterfaceMode(
				new UserInterfaceMode.InteractionType[]{UserInterfaceMode.InteractionType.kJoystickGamepad}, 1, 1, true));
	}

	@Override
	protected void onStop() {
		super.onStop();
		HexlinkController.getSbrcClient().sbrcSession.forceUserInterfaceMode(new UserInterfaceMode(
				new UserInterfaceMode.InteractionType[]{UserInterfaceMode.InteractionType.kStandard}, 1, 1, false));
	}
	
}
