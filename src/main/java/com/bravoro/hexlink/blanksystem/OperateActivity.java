/*
 * Runs the remote-control screen for a TV on a blank system, turning on-screen buttons, phone keys
 * and touch into key codes sent through HexlinkController. onCreate derives the device type from
 * the blank system's vendors. That type decides whether buttons fire on click or on press, which
 * connection callback is registered and whether the hint panel shows. EventBus events drive the
 * rest: TV or network loss returns to DeviceActivity, an SBRC connection hands over to HexMain,
 * install events feed MitvInstaller or MagicBoxInstaller, and IME events open or close ImeDialog.
 * Nested listener and task classes act through their stored activity reference.
 */
package com.bravoro.hexlink.blanksystem;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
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
import com.bravoro.blank.system.util.TvVendor;
import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.install.MagicBoxInstaller;
import com.bravoro.hexlink.blanksystem.install.MitvInstaller;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.receiver.NetworkStateHolder;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.device.DeviceActivity;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Remote-control screen for the connected blank system. Buttons either send one key per click or,
 * on a MiTV, send the key when pressed.
 */
public class OperateActivity extends Activity implements TouchView.CursorListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * panelView and panelBackground together make up the hint panel. PanelClickListener hides
	 * both, and onCreate hides them at once on MiTV.
	 */
	View panelView;
	View panelBackground;

	/**
	 * Created on the main thread, so posted tasks run there. onDestroy drops every pending
	 * callback.
	 */
	Handler handler = new Handler();

	/**
	 * Both installers are created lazily by the NOT_INSTALL event, at most one of each per
	 * activity.
	 */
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blank_system);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		controlsHidden = false;
		// firstStart lets onStart post the install check only on the first start of this instance,
		// not on every return from the background.
		firstStart = true;

		// 缓存分辨率信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// deviceType stays NONE when there is no blank system or it lists no devices. In that case
		// every isMitv and isMagicBox check below is false.
		if (HexlinkController.getBlankSystem() != null && !HexlinkController.getBlankSystem().getDevices().isEmpty()) {
			updateStatusBar(true);
			deviceType = typeOf(HexlinkController.getBlankSystem().getDevices());
		} else {
			updateStatusBar(false);
		}

		ImageView btnDown = (ImageView) findViewById(R.id.btn_vol_down);
		ImageView btnUp = (ImageView) findViewById(R.id.btn_vol_up);
		ImageView btnHome = (ImageView) findViewById(R.id.btn_home);
		ImageView btnMenu = (ImageView) findViewById(R.id.btn_menu);
		backButton = (ImageView) findViewById(R.id.btn_back);
		controlLayout = (LinearLayout) findViewById(R.id.control_layout);

		// In key-action mode (MiTV) the buttons send their key on press through onTouch. Otherwise a
		// click sends one key through onClick. The menu button's icon and key also differ by mode:
		// MEDIA_PLAY versus MENU.
		if (HexlinkController.getBlankSystem() != null && isMitv()) {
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

		panelView = findViewById(R.id.bs_panel);
		panelView.setOnClickListener(new PanelClickListener(this));

		panelBackground = findViewById(R.id.panel_fl);
		// A clickable view consumes touches, so taps on the panel background are not passed to
		// views behind it.
		panelBackground.setClickable(true);

		if (isMitv()) {
			panelView.setVisibility(View.GONE);
			panelBackground.setVisibility(View.GONE);
		}

		TouchView touchView = (TouchView) findViewById(R.id.touch_view);
		if (HexlinkController.getBlankSystem() != null && isMitv()) {
			// Only MiTV reports the touch area's size. The first layout also triggers the
			// listener, because the old bounds are then all zero.
			touchView.addOnLayoutChangeListener(new LayoutChangeListener(this));
		}
		View statusBar = findViewById(R.id.bs_status_bar);
		// The status bar goes through onTouch in every mode, where a press opens the device list.
		statusBar.setOnTouchListener(this);

		// The activity is the cursor listener, so showing the cursor hides the controls through
		// onCursorShown.
		touchView.attachCursor((ImageView) findViewById(R.id.fingure), this);

		// MITV registers DisconnectCallback, MagicBox registers nothing, and any other type, NONE
		// included, registers ConnectCallback. onDestroy unregisters it.
		if (isMitv()) {
			EventBus.getDefault().register(connectionCallback = new DisconnectCallback(this));
		} else if (!isMagicBox()) {
			EventBus.getDefault().register(connectionCallback = new ConnectCallback(this));
		}

		// Holds the Volume flag read by isVolumeKeyEnabled.
		preferences =
 getSharedPreferences("hexlink", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsReporter.sendScreen("OperateActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sends only when a blank system exists and the description passes the range check. packetSent
	 * records that one went out. The size goes out over the SBRC session, which keeps it for the TV.
	 */
	static void sendScreenInfo(OperateActivity activity, int width, int height) {
		if (HexlinkController.getBlankSystem() != null) {
			ScreenInfo info = new ScreenInfo(width, height, (byte) 32, (byte) 3,
					BluetoothAdapter.getDefaultAdapter().getAddress());
			// only send a valid screen description
			if (info.width > 0 && info.height > 0 && info.depth > 0 && info.mode >= 0 && info.mode <= 3) {
				HexlinkController.getSbrcClient().sbrcSession.setScreenSize(info.width, info.height);
				activity.packetSent = true;
			}
		}
	}

	/**
	 * Key taken on ACTION_DOWN in MiTV mode. 0 means none, and release, cancel or outside reset it
	 * to 0.
	 */
	private int currentKeyCode = 0;

	@Override
	public void onClick(View v) {

		// Only non-MiTV buttons get this listener. Both guards make it a no-op without a blank
		// system or in MiTV mode.
		if (HexlinkController.getBlankSystem() == null)
			return;

		if (isMitv()) {
			return;
		}

		// -1 means the view matched no button, so nothing is sent. Here the menu button sends
		// KEYCODE_MENU although its icon is the play selector.
		int ckd = -1;

		switch (v.getId()) {
		case R.id.btn_menu:
			ckd = KeyEvent.KEYCODE_MENU;
			AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickPlayInBlankSystem");
			break;
		case R.id.btn_vol_down:
			ckd = KeyEvent.KEYCODE_VOLUME_DOWN;
			AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
			break;
		case R.id.btn_vol_up:
			ckd = KeyEvent.KEYCODE_VOLUME_UP;
			AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
			break;
		case R.id.btn_home:
			ckd = KeyEvent.KEYCODE_HOME;
			AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickHomeInBlankSystem");
			break;
		case R.id.btn_back:
			ckd = KeyEvent.KEYCODE_BACK;
			AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickBackInBlankSystem");
			break;
		default:
			break;
		}
		if (-1 != ckd) {
			HexlinkController.getInstance().sendKeyCode(ckd);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for a consumed key keeps the system from handling it too.
		boolean result = true;
		if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			// A volume key goes to the TV only when the Volume flag is on (default true), a blank
			// system exists and the device is not MiTV. Otherwise the phone adjusts its own volume
			// as usual.
			if (isVolumeKeyEnabled() && HexlinkController.getBlankSystem() != null && !isMitv()) {
				HexlinkController.getInstance().sendKeyCode(keyCode);
				AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			if (isVolumeKeyEnabled() && HexlinkController.getBlankSystem() != null && !isMitv()) {
				HexlinkController.getInstance().sendKeyCode(keyCode);
				AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back sends the phone to its home screen instead of closing the activity. result
			// stays true, so the default back handling does not also run.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);

			if (HexlinkController.getBlankSystem() != null) {
				Logger.debug("sbrcBlank", "blank system disconnect--user click back button of phone");
				HexlinkController.getInstance().disconnectDevice();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		// The status bar is checked first, so it opens the device list in any mode, and its true
		// result consumes the touch.
		if (v.getId() == R.id.bs_status_bar) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				openDeviceList();
			}
		} else if (HexlinkController.getBlankSystem() != null && isMitv()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.btn_menu:
					// On MiTV the menu button sends MEDIA_PLAY, not MENU as in onClick.
					currentKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
					AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickMenuInBlankSystem");
					break;
				case R.id.btn_vol_down:
					currentKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
					AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyDownInBlankSystem");
					break;
				case R.id.btn_vol_up:
					currentKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
					AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickVolumeKeyUpInBlankSystem");
					break;
				case R.id.btn_home:
					currentKeyCode = KeyEvent.KEYCODE_HOME;
					AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickHomeInBlankSystem");
					break;
				case R.id.btn_back:
					currentKeyCode = KeyEvent.KEYCODE_BACK;
					AnalyticsReporter.sendEvent("OperationBlankSystem", "ClickBackInBlankSystem");
					break;
				default:
					currentKeyCode = 0;
					break;
				}
				if (currentKeyCode != 0) {
					HexlinkController.getInstance().sendKeyCode(currentKeyCode);
				}
				break;
			case MotionEvent.ACTION_UP:
			// The blank system sends a whole key press on ACTION_DOWN, so release sends nothing.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				currentKeyCode = 0;
				break;
			default:
				break;
			}
			// Returning false lets the button also process the touch itself.
			result = false;
		} else {
			result = false;
		}

		return result;
	}

	float density;
	/**
	 * Set by sendScreenInfo once a size has passed the check and gone out.
	 */
	boolean packetSent;

	/**
	 * NONE until onCreate derives it with typeOf. Nothing else here assigns it.
	 */
	BlankSystemType deviceType = BlankSystemType.NONE;

	/**
	 * Finishes this activity after starting DeviceActivity. Every path here that leaves the screen
	 * (status bar, TV state change, network loss, no connected device) ends it the same way.
	 */
	private void openDeviceList() {
		Intent it = new Intent(OperateActivity.this, DeviceActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.slide_top_in, R.anim.slide_push_left_out);
		finish();
	}

	/**
	 * A disconnected state only swaps the bar image. Any name, nickname and avatar already set are
	 * left as they were.
	 */
	private void updateStatusBar(boolean isConnected) {
		Logger.debug("blankSystem", "statusbar isConnected: " + isConnected);
		ImageView statusBar = (ImageView) findViewById(R.id.bs_top_bar);

		if (isConnected) {
			statusBar.setImageResource(R.drawable.control_bottom_connected);
			if (HexlinkController.getInstance().currentDevice != null) {
				TextView name = (TextView) findViewById(R.id.bs_device_name);
				name.setText(HexlinkController.getInstance().currentDevice.name);
			}

			if (HexlinkController.getDeviceCache() != null) {
				TextView nickName = (TextView) findViewById(R.id.bs_nick_name);
				nickName.setText(HexlinkController.getDeviceCache().nickName);
				nickName.setTextColor(0xffffffff);
			}

			ImageView pic = (ImageView) findViewById(R.id.bs_account_pic);
			// Without a cached avatar the default account picture is shown.
			if (HexlinkController.getDeviceCache() != null && HexlinkController.getDeviceCache().avatar != null) {
				pic.setImageBitmap(HexlinkController.getDeviceCache().avatar);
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
		// onStop makes the matching unregister call.
		EventBus.getDefault().register(this);
		// With no connected device the screen gives way to the device list at once.
		if (HexlinkController.getInstance().getConnectedDevice() == null) {
			openDeviceList();
		}
		// Posted only on the first start, for MagicBox or MiTV with a blank system. onDestroy
		// removes it if it has not run yet.
		if (firstStart && (isMagicBox() || isMitv()) && HexlinkController.getBlankSystem() != null) {
			handler.postDelayed(new DelayedStartTask(this), 3000);
		}

		firstStart = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The TV went offline: back to the device list. When the TV's helper answers, the SBRC client
	 * itself connects to it (HexlinkSbrcClient.onServerAvailable).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TvDevice.StateChanged event) {
			// Any state change leads here, whatever the event carries.
			openDeviceList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SbrcOnConnectMessage event) {
			// Hands over to HexMain only once the SBRC link reports connected. The blank-system
			// connection is then dropped.
			if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
				Intent intent = new Intent(this, HexMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_push_left_out, R.anim.slide_top_out);
				finish();

				// Unregisters at once, so no further events reach this finishing activity.
				EventBus.getDefault().unregister(this);
				handler.postDelayed(new ReturnHomeTask(this), 500);

				// The device stays connected: its helper now drives it over SBRC.
				if (HexlinkController.getBlankSystem() != null) {
					Logger.debug("sbrcBlank", "blank system disconnect--go to mini server or helper");
				}
			}
	}

	/**
	 * Both checks read deviceType as set in onCreate, so they are false for NONE.
	 */
	final boolean isMitv() {
		return BlankSystemType.MITV == deviceType;
	}

	final boolean isMagicBox() {
		return BlankSystemType.MAGICBOX == deviceType;
	}

	// Installation

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(InstallEvent event) {
		// NOT_INSTALL creates the matching installer on first need and starts it only if it is not
		// already installing, so repeated events do not restart it. The later events reach an
		// installer only if one exists.
		switch (event.type) {
		case NOT_INSTALL:
			if (isMagicBox()) {
				if (magicBoxInstaller == null) {
					magicBoxInstaller = new MagicBoxInstaller(this, handler);
				}
				if (!magicBoxInstaller.isInstalling()) {
					magicBoxInstaller.startInstall();
				}
			} else if (isMitv()) {
				if (mitvInstaller == null) {
					mitvInstaller = new MitvInstaller(this, handler);
				}
				if (!mitvInstaller.isInstalling()) {
					mitvInstaller.startInstall();
				}
			}
			break;

		case INSTALL_MOVE_DONE:
			if (isMitv()) {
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
				if (HexlinkController.getBlankSystem() != null) {
					// On MagicBox success, the helper's main activity is launched by passing its
					// component name to handleInputString before the installer is told.
					HexlinkController.getInstance().handleInputString("bravoro.sbrc.services/bravoro.sbrc.activities.MainActivity");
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
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Only the MiTV installer is released here.
		if (isMitv() && mitvInstaller != null) {
			mitvInstaller.release();
		}
		// connectionCallback stays registered across stop and start and is removed only here.
		if (connectionCallback != null) {
			EventBus.getDefault().unregister(connectionCallback);
		}
	}

	private final boolean isVolumeKeyEnabled() {
		// Defaults to true, so volume keys go to the TV until the flag is turned off.
		return this.preferences.getBoolean("Volume", true);
	}

	boolean firstStart;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ImeEvent event) {
		// IME_START opens ImeDialog only for a MagicBox event with a packet. IME_FINISH closes it
		// whatever the device type.
		switch (event.type) {
		case IME_START:
			if (BlankSystemType.MAGICBOX == event.deviceType) {
				ImeStartPacket packet = (ImeStartPacket) event.packet;
				if (packet != null) {
					Logger.debug("magic", "handleMagicImeStart.............:" + packet.getContent());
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
		// Controls stay hidden while the cursor shows, and onCursorHidden restores them.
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NetworkStateHolder event) {
		Logger.debug("magic", "StatusChangeMessage: " + event.state);
		// Only DISCONNECTED leaves the screen; other states are just logged.
		if (event.state == NetworkInfo.State.DISCONNECTED) {
			openDeviceList();
		}
	}

	/**
	 * MITV wins when both vendors are present. {MAGICBOX, MITV} gives MITV, {MAGICBOX} gives
	 * MAGICBOX, and an empty set gives NONE.
	 */
	static BlankSystemType typeOf(Set<TvVendor> vendors) {
		if (vendors.contains(TvVendor.MITV)) {
			return BlankSystemType.MITV;
		}
		return vendors.contains(TvVendor.MAGICBOX) ? BlankSystemType.MAGICBOX : BlankSystemType.NONE;
	}

	/**
	 * Subscriber chosen in onCreate by device type, null for MagicBox. Because it is a separate
	 * object from the activity, its registration lasts from onCreate to onDestroy, while the
	 * activity's own lasts only from onStart to onStop.
	 */
	private Object connectionCallback;

	/**
	 * Shows the TV as connected once it connects.
	 */
	static final class ConnectCallback {
		final OperateActivity activity;

		ConnectCallback(OperateActivity activity) {
			this.activity = activity;
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventMainThread(SbrcOnConnectMessage event) {
			// When both are registered, this runs in addition to the activity's own
			// SbrcOnConnectMessage handler.
			activity.updateStatusBar(true);
		}
	}

	/**
	 * A MiTV that goes offline sends the user back to the device list.
	 */
	static final class DisconnectCallback {
		final OperateActivity activity;

		DisconnectCallback(OperateActivity activity) {
			this.activity = activity;
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventMainThread(TvDevice.StateChanged event) {
			activity.updateStatusBar(false);
			// Runs even while the activity is stopped, since this subscriber is not tied to
			// onStart and onStop.
			activity.openDeviceList();
		}
	}

	/**
	 * Clicking the hint panel puts it away.
	 */
	static final class PanelClickListener implements View.OnClickListener {
		final OperateActivity activity;

		PanelClickListener(OperateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.panelView.setVisibility(View.GONE);
			activity.panelBackground.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells the TV the touch area's size when it is laid out or its size changes.
	 */
	static final class LayoutChangeListener implements View.OnLayoutChangeListener {
		final OperateActivity activity;

		LayoutChangeListener(OperateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			// Sends only when width or height changed, so a move at the same size sends nothing.
			// From zero bounds to 0,0,1080,1700, both differ and 1080 by 1700 is sent.
			if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
				sendScreenInfo(activity, right - left, bottom - top);
			}
		}
	}

	/**
	 * Three seconds after the screen first starts: a TV without its helper app starts the helper's
	 * install.
	 */
	static final class DelayedStartTask implements Runnable {
		final OperateActivity activity;

		DelayedStartTask(OperateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Posts NOT_INSTALL when AppRegistry finds no installed bravoro.sbrc.services. The
			// activity's install handler then starts the installer for the type.
			if (AppRegistry.getInstance().findInstalledApp("bravoro.sbrc.services") == null) {
				EventBus.getDefault().post(new InstallEvent(InstallEvent.Type.NOT_INSTALL));
			}
		}
	}

	/**
	 * After the helper took over, the TV goes back to its home screen.
	 */
	static final class ReturnHomeTask implements Runnable {
		final OperateActivity activity;

		ReturnHomeTask(OperateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs 500 ms after the hand-over to HexMain, through the handler posted in that
			// handler method.
			HexlinkController.getInstance().sendKeyCode(KeyEvent.KEYCODE_HOME);
		}
	}
}
