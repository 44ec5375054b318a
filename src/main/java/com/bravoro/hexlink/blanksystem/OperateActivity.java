package com.bravoro.hexlink.blanksystem;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoro.blank.system.common.BlankSystemType;
import com.bravoro.blank.system.data.ScreenInfo;
import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;
import com.bravoro.hexlink.AppGlobals;
import com.bravoro.hexlink.AppHelper;
import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.install.MagicBoxInstaller;
import com.bravoro.hexlink.blanksystem.install.MitvInstaller;
import com.bravoro.hexlink.log.Logger2;
import com.bravoro.hexlink.event.BridgeEvent;
import com.bravoro.hexlink.event.WifiEvent;
import com.bravoro.hexlink.ui.device.DeviceActivity;
import com.bravoro.hexlink.util.ActivityTracker;

import java.net.InetSocketAddress;

/**
 * Remote-control screen for the connected blank system. Buttons either send one key per click or
 * forward press and release separately, depending on usesKeyActions().
 */
public class OperateActivity extends Activity implements TouchView.CursorListener, View.OnClickListener, View.OnTouchListener {

	View panelView;
	View panelBackground;

	Handler handler = new Handler();

	MitvInstaller mitvInstaller;
	MagicBoxInstaller magicBoxInstaller;
	boolean exitPending = false;

	private LinearLayout controlLayout;
	private ImageView backButton;
	boolean controlsHidden;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blank_system);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		controlsHidden = false;
		// Lets only the first onStart schedule DelayedStartTask; onStart clears it.
		firstStart = true;

		// 缓存分辨率信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayConfig.xdpi = dm.xdpi;
		density = dm.density;

		if (AppHelper.getBlankSystem() != null && AppHelper.getBlankSystem().isConnected()) {
			updateStatusBar(true);
			// deviceType is set only when already connected. Otherwise it stays NONE, so isMitv()
			// and isMagicBox() are false for the rest of this screen.
			deviceType = AppHelper.getBlankSystem().getType();
		} else {
			updateStatusBar(false);
		}

		ImageView btnDown = (ImageView) findViewById(R.id.btn_vol_down);
		ImageView btnUp = (ImageView) findViewById(R.id.btn_vol_up);
		ImageView btnHome = (ImageView) findViewById(R.id.btn_home);
		ImageView btnMenu = (ImageView) findViewById(R.id.btn_menu);
		backButton = (ImageView) findViewById(R.id.btn_back);
		controlLayout = (LinearLayout) findViewById(R.id.control_layout);

		// In key-action mode the buttons report press and release through onTouch. Otherwise a
		// click sends one key through onClick. The menu button's icon and key also differ by mode:
		// MEDIA_PLAY versus MENU.
		if (AppHelper.getBlankSystem() != null && AppHelper.getBlankSystem().usesKeyActions()) {
			btnMenu.setImageResource(R.drawable.btn_gesture_selector);
			btnDown.setOnTouchListener(this);
			btnUp.setOnTouchListener(this);
			btnHome.setOnTouchListener(this);
			btnMenu.setOnTouchListener(this);
			backButton.setOnTouchListener(this);
		} else {
			btnMenu.setImageResource(R.drawable.btn_play_selector);
			btnDown.setOnClickListener(this);
			btnUp.setOnClickListener(this);
			btnHome.setOnClickListener(this);
			btnMenu.setOnClickListener(this);
			backButton.setOnClickListener(this);
		}

		panelView = (View) findViewById(R.id.bs_panel);
		panelView.setOnClickListener(new PanelClickListener(this));

		panelBackground = (View) findViewById(R.id.panel_fl);
		// Clickable, so touches landing on the panel background are consumed there instead of
		// reaching views behind it.
		panelBackground.setClickable(true);

		if (isMitv()) {
			panelView.setVisibility(View.GONE);
			panelBackground.setVisibility(View.GONE);
		}

		TouchView touchView = (TouchView) findViewById(R.id.touch_view);
		if (AppHelper.getBlankSystem() != null && AppHelper.getBlankSystem().usesKeyActions()) {
			touchView.addOnLayoutChangeListener(new LayoutChangeListener(this));
		}
		View statusBar = (View) findViewById(R.id.bs_status_bar);
		statusBar.setOnTouchListener(this);

		touchView.attachCursor((ImageView) findViewById(R.id.fingure), this);

		// MITV registers DisconnectCallback, MagicBox registers nothing, and any other type, NONE
		// included, registers ConnectCallback.
		if (isMitv()) {
			AppHelper.registerCallback(new DisconnectCallback(this));
		} else if (!isMagicBox()) {
			AppHelper.registerCallback(new ConnectCallback(this));
		}

		preferences =
 getSharedPreferences("hexlink", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	/**
	 * Sends only when a blank system exists and the description passes the range check. packetSent
	 * records that one went out.
	 */
	static void sendScreenInfo(OperateActivity activity, int width, int height) {
		if (AppHelper.getBlankSystem() != null) {
			ScreenInfo info = new ScreenInfo(width, height, (byte) 32, (byte) 3,
					BluetoothAdapter.getDefaultAdapter().getAddress());
			// only send a valid screen description
			if (info.width > 0 && info.height > 0 && info.depth > 0 && info.mode >= 0 && info.mode <= 3) {
				AppHelper.getBlankSystem().sendScreenSize(info.width, info.height, activity.density);
				activity.packetSent = true;
			}
		}
	}

	/**
	 * Key pressed on ACTION_DOWN, kept so the matching release goes out for the same key. 0 means
	 * no key is held.
	 */
	private int currentKeyCode = 0;

	@Override
	public void onClick(View v) {

		if (AppHelper.getBlankSystem() == null)
			return;

		// In key-action mode onTouch sends the keys, so a click here must not send them a second
		// time.
		if (AppHelper.getBlankSystem().usesKeyActions()) {
			return;
		}

		// -1 marks a view with no key; nothing is sent for it.
		int ckd = -1;

		switch (v.getId()) {
		case R.id.btn_menu:
			ckd = KeyEvent.KEYCODE_MENU;
			AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickPlayInBlankSystem");
			break;
		case R.id.btn_vol_down:
			ckd = KeyEvent.KEYCODE_VOLUME_DOWN;
			AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
			break;
		case R.id.btn_vol_up:
			ckd = KeyEvent.KEYCODE_VOLUME_UP;
			AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
			break;
		case R.id.btn_home:
			ckd = KeyEvent.KEYCODE_HOME;
			AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickHomeInBlankSystem");
			break;
		case R.id.btn_back:
			ckd = KeyEvent.KEYCODE_BACK;
			AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickBackInBlankSystem");
			break;
		default:
			break;
		}
		if (-1 != ckd) {
			AppHelper.getBlankSystem().sendKey(ckd);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			// Phone volume keys go to the device only when the "Volume" preference is on and the
			// device is not in key-action mode. Otherwise the system handles them as usual.
			if (isVolumeKeyEnabled() && AppHelper.getBlankSystem() != null && !AppHelper.getBlankSystem().usesKeyActions()) {
				AppHelper.getBlankSystem().sendKey(keyCode);
				AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			if (isVolumeKeyEnabled() && AppHelper.getBlankSystem() != null && !AppHelper.getBlankSystem().usesKeyActions()) {
				AppHelper.getBlankSystem().sendKey(keyCode);
				AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back goes to the launcher instead of finishing this screen, and drops the device
			// connection.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);

			if (AppHelper.getBlankSystem() != null) {
				Logger2.debug("sbrcBlank", "blank system disconnect--user click back button of phone");
				AppHelper.getBlankSystem().disconnect();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		// Status bar touches are consumed here and open the device list on press only.
		if (v.getId() == R.id.bs_status_bar) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				openDeviceList();
			}
		} else if (AppHelper.getBlankSystem() != null && AppHelper.getBlankSystem().usesKeyActions()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.btn_menu:
					currentKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
					AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickMenuInBlankSystem");
					break;
				case R.id.btn_vol_down:
					currentKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
					AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
					break;
				case R.id.btn_vol_up:
					currentKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
					AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
					break;
				case R.id.btn_home:
					currentKeyCode = KeyEvent.KEYCODE_HOME;
					AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickHomeInBlankSystem");
					break;
				case R.id.btn_back:
					currentKeyCode = KeyEvent.KEYCODE_BACK;
					AppGlobals.EventTracker.onEvent("OperationBlankSystem", "ClickBackInBlankSystem");
					break;
				default:
					currentKeyCode = 0;
					break;
				}
				if (currentKeyCode != 0) {
					AppHelper.getBlankSystem().sendKeyAction(currentKeyCode, KeyEvent.ACTION_DOWN);
				}
				break;
			case MotionEvent.ACTION_UP:
			// Cancel and outside also release the key, so the remote key is not left held down
			// when the gesture is interrupted.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (currentKeyCode != 0) {
					AppHelper.getBlankSystem().sendKeyAction(currentKeyCode, KeyEvent.ACTION_UP);
				}
				break;
			default:
				break;
			}
			// Returning false lets the button's own touch handling still run.
			result = false;
		} else {
			result = false;
		}

		return result;
	}

	float density;
	boolean packetSent;

	BlankSystemType deviceType = BlankSystemType.NONE;

	private void openDeviceList() {
		Intent it = new Intent(OperateActivity.this, DeviceActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.slide_top_in, R.anim.slide_push_left_out);
		// The device list replaces this screen rather than stacking on it.
		finish();
	}

	private void updateStatusBar(boolean isConnected) {
		Logger2.debug("blankSystem", "statusbar isConnected: " + isConnected);
		ImageView statusBar = (ImageView) findViewById(R.id.bs_top_bar);

		if (isConnected) {
			statusBar.setImageResource(R.drawable.control_bottom_connected);
			if (AppHelper.getBlankSystem() != null) {
				TextView name = (TextView) findViewById(R.id.bs_device_name);
				name.setText(AppHelper.getBlankSystem().getDeviceName());
			}

			if (AppHelper.userSession != null) {
				TextView nickName = (TextView) findViewById(R.id.bs_nick_name);
				nickName.setText(AppHelper.userSession.getNickName());
				// Opaque white in ARGB.
				nickName.setTextColor(0xffffffff);
			}

			ImageView pic = (ImageView) findViewById(R.id.bs_account_pic);
			if (AppHelper.userSession != null && AppHelper.userSession.avatar != null) {
				pic.setImageBitmap(AppHelper.userSession.getAvatarBitmap());
			} else {
				pic.setImageResource(R.drawable.sns_account_default);
			}
		} else {
			statusBar.setImageResource(R.drawable.control_bottom_disconnected);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop makes the matching b(this) call.
		a.a.a.c_2.a().a(this);
		// openDeviceList finishes the screen, but this method still runs to the end.
		if (!AppHelper.isConnected(this)) {
			openDeviceList();
		}
		// Runs once per activity instance, after 3000 ms, and only for MagicBox or MITV.
		if (firstStart && (isMagicBox() || isMitv()) && AppHelper.getBlankSystem() != null) {
			handler.postDelayed(new DelayedStartTask(this), 3000);
		}

		firstStart = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		a.a.a.c_2.a().b(this);
	}

	/**
	 * DISCONNECT returns to the device list. TO_SERVER_MODEL is acted on only when its data is an
	 * InetSocketAddress and a bridge exists.
	 */
	public void onEventMainThread(ConnectionEvent event) {
		switch (event.type) {
		case DISCONNECT:
			openDeviceList();
			break;
		case TO_SERVER_MODEL:
			if (event.data instanceof InetSocketAddress) {
				InetSocketAddress server = (InetSocketAddress) event.data;

				if (AppHelper.getBridge() != null) {
					AppHelper.getBridge().connect(server);
					if (AppGlobals.serverLookup != null) {
						AppGlobals.currentServer = AppGlobals.serverLookup.find(server.getAddress().getHostAddress());
					}
				}
			}

			break;
		default:
			break;
		}
	}

	public void onEventMainThread(BridgeEvent event) {
		switch (event.type) {
		case onConnect:
			// Hands over to HexMain only once the bridge reports connected. The blank-system
			// connection is then dropped.
			if (AppHelper.getBridge().isConnected()) {
				Intent intent = new Intent(this, HexMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_push_left_out, R.anim.slide_top_out);
				finish();

				// Also called here, so events stop arriving after finish even before onStop.
				a.a.a.c_2.a().b(this);
				handler.postDelayed(new ReturnHomeTask(this), 500);

				if (AppHelper.getBlankSystem() != null) {
					Logger2.debug("sbrcBlank", "blank system disconnect--go to mini server or helper");
					AppHelper.getBlankSystem().disconnect();
				}
			}
			break;
		default:
			break;
		}
	}

	final boolean isMitv() {
		return BlankSystemType.MITV == deviceType;
	}

	final boolean isMagicBox() {
		return BlankSystemType.MAGICBOX == deviceType;
	}

	// Installation

	public void onEventMainThread(InstallEvent event) {
		switch (event.type) {
		case NOT_INSTALL:
			if (isMagicBox()) {
				// The MagicBox installer is created on first need and never restarted while an
				// install is still running.
				if (magicBoxInstaller == null) {
					magicBoxInstaller = new MagicBoxInstaller(this, handler);
				}
				if (!magicBoxInstaller.isInstalling()) {
					magicBoxInstaller.startInstall();
				}
			}
			break;

		case INSTALL_MOVE_DONE:
			if (isMitv()) {
				// Each installer callback is skipped when that installer is null.
				if (mitvInstaller != null) {
					mitvInstaller.onMoveDone();
				}
			}
			break;

		case INSTALL_SUCCESS:
			if (isMitv()) {
				if (mitvInstaller != null) {
					mitvInstaller.onInstallSuccess();
				}
			} else if (isMagicBox()) {
				if (AppHelper.getBlankSystem() != null) {
					// The service app is launched before the installer is told about success.
					AppHelper.getBlankSystem().launchApp("bravoro.sbrc.services");
				}

				if (magicBoxInstaller != null) {
					magicBoxInstaller.onInstallSuccess();
				}
			}
			break;

		case INSTALL_FAILED:
			if (isMitv()) {
				if (mitvInstaller != null) {
					mitvInstaller.onInstallFailed();
				}
			} else if (isMagicBox()) {
				if (magicBoxInstaller != null) {
					magicBoxInstaller.onInstallFailed();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending post on this handler: DelayedStartTask, ReturnHomeTask, and
		// anything the installer posted through it.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (isMitv() && mitvInstaller != null) {
			mitvInstaller.release();
		}
	}

	/**
	 * Defaults to true when the preference was never saved.
	 */
	private final boolean isVolumeKeyEnabled() {
		return this.preferences.getBoolean("Volume", true);
	}

	boolean firstStart;

	@SuppressWarnings("unused")
	public void onEventMainThread(ImeEvent event) {
		switch (event.type) {
		case IME_START:
			// Only MagicBox opens the input dialog, and a null packet is ignored. IME_FINISH
			// closes it for any device type.
			if (BlankSystemType.MAGICBOX == event.deviceType) {
				ImeStartPacket packet = (ImeStartPacket) event.packet;
				if (packet != null) {
					Logger2.debug("magic", "handleMagicImeStart.............:" + packet.getContent());
					ImeDialog.showDialog(this, new ImeDialog.ImeListener(this, packet));
				}
			}
			break;
		case IME_FINISH:
			ImeDialog.closeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCursorShown() {
		// INVISIBLE keeps the views' layout space, so the touch area does not shift while the
		// cursor shows.
		controlLayout.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		controlsHidden = true;
	}

	@Override
	public final void onCursorHidden() {
		controlLayout.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		controlsHidden = false;
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(WifiEvent event) {
		Logger2.debug("magic", "StatusChangeMessage: " + event.type);
		switch (event.type) {
		// Losing Wi-Fi sends the user back to the device list.
		case WIFI_DISCONNECTED:
			openDeviceList();
			break;

		default:
			break;
		}
	}
}
