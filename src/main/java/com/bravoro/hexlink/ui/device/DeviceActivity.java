/*
 * Runs the device screen. It shows the Wi-Fi and device status panel, and sends taps and the back
 * key to the SBRC remote, the blank-system remote, settings, help, feedback, power and screenshot
 * commands through the shared HexlinkController. EventBus delivers events only between onStart and
 * onStop. A network change refreshes the panel, and a connect message leaves this screen for the
 * matching remote. A callback holder opens a PIN dialog whose two listeners share pairCallback. A
 * screenshot result closes the progress dialog and shows the outcome. Other classes can read the
 * static fields visible, wifiRetryState and wifiNotFoundChecked.
 */
package com.bravoro.hexlink.ui.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.OperateActivity;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.activities.SettingActivity;
import com.bravoro.hexlink.activities.SingleWebViewActivity;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.devicedetail.FastInstallDialog.CallbackHolder;
import com.bravoro.hexlink.devicedetail.FastInstallDialog.InputCallback;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.receiver.NetworkStateHolder;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.UpdateChecker;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.DeviceListController;
import com.bravoro.hexlink.ui.TvSettingActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bravoro.sbrc.client.Button;

import java.util.Objects;

public class DeviceActivity extends Activity {
	/**
	 * Set to this in onCreate, then used as the Context for dialogs, strings and toasts.
	 */
	Activity activity;
	private DeviceListController statusPanel;
	private LinearLayout rootLayout;
	private Handler handler = new Handler();
	/**
	 * True from onCreate and onResume until onPause.
	 */
	public static boolean visible = false;
	private TextView wifiStatusText;

	/**
	 * Shared by the panel handle, the connected-device tap and the back key. The exit animation is
	 * set only after finish so it applies to this screen's departure.
	 */
	public final void exitToControlCenter() {
		// Without a connection the screen stays.
		if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
	}

	/**
	 * Swaps this screen for OperateActivity only when the blank system lists at least one device.
	 * getBlankSystem is dereferenced here without a check, so callers must know it is non-null.
	 */
	final void openBlankSystem() {
		if (!HexlinkController.getBlankSystem().getDevices().isEmpty()) {
			finish();
			startActivity(new Intent(this, OperateActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
	}

	public final void onClickConfig(View view) {
		startActivity(new Intent(this, SettingActivity.class));
		overridePendingTransition(R.anim.push_right_left_in, R.anim.push_right_left_out);
	}

	/**
	 * Three cases. A connected device with a live SBRC session leaves for the remote. A connected
	 * device whose session dropped is reconnected. A device that is not connected but is a blank
	 * system opens the blank-system remote.
	 */
	public final void onClickConnectedDevice(View view) {

		TvDevice device = HexlinkController.getInstance().currentDevice;
		if (device != null) {
			if (device.connected) {
				if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
					exitToControlCenter();
				} else {
					HexlinkController.getInstance().connectDevice(device);
				}
			} else if (device.blankSystem) {
				openBlankSystem();
			}

		}
	}

	public final void onClickEditName(View view) {
		AnalyticsReporter.sendEvent("FuntionDevice", "EditTvName");
		startActivity(new Intent(this, TvSettingActivity.class));
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
	}

	public final void onClickFAQ(View view) {
		AnalyticsReporter.sendEventWithLabel("ConnectionException", "ClickFAQ", "inDeviceNotFound");
		startActivity(new Intent(this, SingleWebViewActivity.class).putExtra("EXTRA_START_URL", "http://www.product-site.example/faq.html"));
	}

	public final void onClickFeedback(View view) {
		AnalyticsReporter.sendEventWithLabel("ConnectionException", "ClickFeedback", "inDeviceNotFound");
		FeedbackAPI.openFeedbackActivity(this);
	}

	/**
	 * Acts only when the current device is a blank system, so this does nothing for an SBRC TV.
	 */
	public final void onClickBlankSystemPoweroff(View view) {
		AnalyticsReporter.sendEvent("FuntionDevice", "ClickBlankSystemPowerOff");
		TvDevice device = HexlinkController.getInstance().currentDevice;
		if (device != null && device.blankSystem && HexlinkController.getBlankSystem() != null) {
			// The power key must be sent before disconnect.
			HexlinkController.getBlankSystem().sendKey(KeyEvent.KEYCODE_POWER);
			Logger.info("sbrcBlank", "blank system disconnect-click power button");
			HexlinkController.getInstance().disconnectDevice();
		}
	}

	/**
	 * The power press goes over the SBRC session only when the current device is marked connected.
	 */
	public final void onClickPowerOff(View view) {
		AnalyticsReporter.sendEvent("FuntionDevice", "ClickPowerOff");
		if(HexlinkController.getInstance().currentDevice!=null&&HexlinkController.getInstance().currentDevice.connected){
		HexlinkController.getSbrcClient().sbrcSession.buttonPress(Button.kPower);
		}
	}

	public final void onClickScreenShot(View view) {
		AnalyticsReporter.sendEvent("FuntionDevice", "ClickScreenShot");
		// A capture in progress stops repeat taps from starting a second one.
		if (!ScreenshotSaver.isCapturing()) {
			// Created once and reused on later taps. The ScreenshotResult handler dismisses it
			// when the capture ends.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
			}
			progressDialog.setTitle(activity.getString(R.string.screen_progress_title));
			progressDialog.setMessage(activity.getString(R.string.screen_progress_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
			try {
				Logger.debug("screenshot", "ClickScreenShot");
				// The controller takes it over the blank system or SBRC, whichever the TV has;
				// without a device this throws.
				Objects.requireNonNull(HexlinkController.getInstance().getConnectedDevice());
				HexlinkController.takeScreenshot();
			} catch (NullPointerException e) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(activity, activity.getString(R.string.screen_fail_taking), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Returning true for back stops the default behaviour of finishing this activity. The code
		// picks the SBRC remote first, then the blank system, and otherwise goes to the home
		// screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
					exitToControlCenter();
				} else if (HexlinkController.getBlankSystem() != null && !HexlinkController.getBlankSystem().getDevices().isEmpty()) {
					openBlankSystem();
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					// When neither remote is available, any blank-system link is dropped as the
					// app goes to the background.
					if (HexlinkController.getBlankSystem() != null) {
						Logger.info("sbrcBlank", "blank system disconnect--click back button on DeviceActivity");
						HexlinkController.getInstance().disconnectDevice();
					}
				}
			} catch (NullPointerException e) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();

				if (HexlinkController.getBlankSystem() != null) {
					Logger.info("sbrcBlank",
							"blank system disconnect--click back button exception on DeviceActivity");
					HexlinkController.getInstance().disconnectDevice();
				}
			}
		} else {
			// Only back is handled here; every other key keeps the platform behaviour.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Opens the system Wi-Fi picker. The extras ask for its button bar with custom labels and for
	 * it to move on once a network connects.
	 */
	public final void onClickSetWifi(View view) {
		AnalyticsReporter.sendEvent("ConnectionException", "ClickWifiSetting");
		Intent intent = new Intent();
		intent.setAction( "android.net.wifi.PICK_WIFI_NETWORK" );
		intent.putExtra( "extra_prefs_show_button_bar", true );
		intent.putExtra( "extra_prefs_set_next_text", "完成" );
		intent.putExtra( "extra_prefs_set_back_text", "返回" );
		intent.putExtra( "wifi_enable_next_on_connect", true );
		startActivity(intent);
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
	}

	/**
	 * Shared between onClickScreenShot, which shows it, and the back key and screenshot result,
	 * which dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The blank system's wish for a PIN, answered by the pairing dialog.
	 */
	InputCallback pairCallback;

	/**
	 * Starts at -1. The handler below sets it to 2, and nothing in this class sets it below zero
	 * again.
	 */
	public static int wifiRetryState = -1;
	public static boolean wifiNotFoundChecked = false;

	@Override
	protected final void onCreate(Bundle bundle) {
		// A window feature has to be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		activity = this;
		visible = true;
		setContentView(R.layout.control_center);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout = (LinearLayout) findViewById(R.id.status_panel_holder);
		statusPanel = new DeviceListController(this);

		ImageView bottomBtn = (ImageView) findViewById(R.id.panel_button);
		// The panel handle gets its own listener so that releasing a touch on it can close this
		// screen.
		bottomBtn.setOnTouchListener(new PanelTouchListener(this));

		statusPanel.updateInfo();

		wifiStatusText = (TextView)findViewById(R.id.textview_wifi_status);
		updateWifiStatus();
		
		UpdateChecker.checkForUpdate(this);
		// A non-empty beta entry in the app meta-data shows a long toast marking a debug build.
		if (!TextUtils.isEmpty(FeatureConfig.getMetaData().getString("BRAVORO_BETA"))) {
			Toast.makeText(this, "hexlink调试版本", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The panel controller is unregistered here, on destroy, while this activity unregisters
		// itself in onStop.
		EventBus.getDefault().unregister(statusPanel);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(final ScreenshotSaver.ScreenshotResult aoEvent) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// This message is the default. Status 2 and any status not listed keep it, and only
			// status 0 replaces it with a success message.
			String tips = activity.getString(R.string.screen_fail_taking_un);
			switch (aoEvent.status) {
			case 0:
				Logger.debug("MScreenShot", "screen shot ok");
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Opens the saved file through a file URI in any app that views images.
				intent.setDataAndType(Uri.parse("file://" + aoEvent.file.getPath()), "image/*"); 
				activity.startActivity(intent);
				tips = activity.getString(R.string.screen_taken);
				break;
			case 1:
				Logger.debug("MScreenShot", "kFailToTakeScreen");
				tips = activity.getString(R.string.screen_fail_taking);
				break;
			case 4:
				Logger.debug("MScreenShot", "screen shot cancel");
				tips = activity.getString(R.string.screen_cancel);
				break;
			case -1:
				Logger.debug("MScreenShot", "kUnknownException");
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 3:
				Logger.debug("MScreenShot", "kFailToGetScreenShot");
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 5:
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 2:
				Logger.debug("MScreenShot", "kFailToConnect");
				break;
			}
			activity.runOnUiThread(new ShowMessageRunnable(this, tips));
	}

	private void updateWifiStatus(){
		String ssid = HttpUtils.getWifiSsid();
		// An empty SSID or Wi-Fi switched off shows the not-connected text. Otherwise quotes are
		// stripped, so "\"Home\"" shows as "Wi-Fi:Home".
		if(TextUtils.isEmpty(ssid) || !isWifiEnabled(activity)){
			wifiStatusText.setText("Wi-Fi:"+getString(R.string.wifi_unconnecting));
		}else{
			wifiStatusText.setText("Wi-Fi:"+ssid.replace("\"", ""));
		}
	}
	
	static boolean isWifiEnabled(Context context) {
		// Uses the application context, so the system service lookup is not tied to this activity.
		return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NetworkStateHolder wifiEvent) {
		// Only a list with no TV (just its "find more" entry) goes through the Wi-Fi checks;
		// otherwise the status is just refreshed.
		if (HexlinkController.getDeviceFinder().getDevices().size()==1) {
			if (!isWifiEnabled(activity)) {
				statusPanel.updateInfo();
				Logger.debug("Hwifi", "disable branch");
				updateWifiStatus();
				return;
			} else if (HexlinkController.getInstance().currentDevice == null) {
				// Trace from the start values. The first event with Wi-Fi on and no current device
				// sets the flag and sets the state to 2. Later events skip both branches while the
				// state is still 2, because the refresh branch needs a state below zero. Every
				// path except Wi-Fi off still ends in the refresh below.
				if (wifiNotFoundChecked && wifiRetryState < 0) {
					statusPanel.updateInfo();
					updateWifiStatus();
					wifiRetryState = 2;
					wifiNotFoundChecked = false;
				} else if (!wifiNotFoundChecked) {
					wifiNotFoundChecked = true;
					wifiRetryState = 2;
				}
			}
		} 
		Logger.debug("Hwifi", "update branch");
		statusPanel.updateInfo();
	}

	/**
	 * The SBRC link and the blank system both announce a connection with this message: the SBRC
	 * remote comes back, or else the blank-system remote opens.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SbrcOnConnectMessage event) {
				// Unregistering before the delay keeps this finishing screen from handling further
				// events in the 500 ms before the remote is brought forward.
				if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
					finish();
					overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
					EventBus.getDefault().unregister(this);
					handler.postDelayed(new ExitRunnable(DeviceActivity.this), 500L);
				}
				else {
			// When the SBRC session is not live, this message means the blank system connected.
			openBlankSystem();
			Logger.info("blankSystem", "control center connected");
				}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CallbackHolder event) {
			// Kept until Cancel clears it or Submit uses it. A second holder replaces an earlier
			// one that was never answered.
			pairCallback = event.callback;
			// asks the user for input to pair with the blank system
			final Dialog inputDgl = new Dialog(this, R.style.MyDialog);
			View dialo = LayoutInflater.from(this).inflate(R.layout.dialog_bs_input, null);
			final EditText editText = (EditText) dialo.findViewById(R.id.blanksystem_input_edittext);
			dialo.findViewById(R.id.blanksystem_input_cancle).setOnClickListener(new CancelClickListener(
					DeviceActivity.this, inputDgl));
			dialo.findViewById(R.id.blanksystem_input_submit).setOnClickListener(new SubmitClickListener(
					DeviceActivity.this, editText, inputDgl));
			// The dialog width is 90% of the screen's short side, so a short side of 1080 gives
			// 972.
			inputDgl.setContentView(dialo, new ViewGroup.LayoutParams((int) (ScreenConfig.ScreenMetrics.shortSide * 0.9f),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Back and outside taps cannot close the dialog, so only Cancel or Submit ends it.
			inputDgl.setCancelable(false);
			inputDgl.setCanceledOnTouchOutside(false);
			inputDgl.show();
	}


	@Override
	public final void onPause() {
		super.onPause();
		visible = false;
		Logger.info("searchBlk", "ControlCenter onPause......");
		MobclickAgent.onPause(this);
		if (HexlinkController.getBlankSystem() != null) {
			// Scanning stops while the screen is hidden; onResume starts it again through
			// scanServers.
			HexlinkController.getBlankSystem().blankSystem.stopScan();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		visible = true;

		// Scans the known addresses and the LAN, over the blank system and SBRC.
		if (HexlinkController.getBlankSystem() != null) {
			// The scan is skipped when no blank-system helper exists.
			HexlinkController.scanServers();
		}
		updateWifiStatus();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps every @Subscribe handler
		// limited to the visible lifetime of this screen.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Sliding the panel's handle down puts the device screen away.
	 */
	static final class PanelTouchListener implements View.OnTouchListener {
		final DeviceActivity activity;

		PanelTouchListener(DeviceActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger lift triggers the exit. Returning true for every action consumes the
			// whole gesture on the handle.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.exitToControlCenter();
			}
			return true;
		}
	}

	/**
	 * Brings the SBRC remote to the front once this screen is gone.
	 */
	static final class ExitRunnable implements Runnable {
		final DeviceActivity activity;

		ExitRunnable(DeviceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Reordering brings an existing HexMain to the front instead of stacking a new copy,
			// when one is already running.
			activity.startActivity(new Intent(activity, HexMain.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	/**
	 * Shows the screenshot outcome as a long toast.
	 */
	static final class ShowMessageRunnable implements Runnable {
		final DeviceActivity activity;
		final String text;

		ShowMessageRunnable(DeviceActivity activity, String text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void run() {
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}

	static final class CancelClickListener implements View.OnClickListener {
		final DeviceActivity activity;
		final Dialog dialog;

		CancelClickListener(DeviceActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Dropping the callback without calling it means the blank system never receives a PIN
			// for this request.
			activity.pairCallback = null;
			dialog.dismiss();
		}
	}

	/**
	 * Hands the typed PIN to the blank system, which goes on pairing with it.
	 */
	static final class SubmitClickListener implements View.OnClickListener {
		final DeviceActivity activity;
		final EditText editText;
		final Dialog dialog;

		SubmitClickListener(DeviceActivity activity, EditText editText, Dialog dialog) {
			this.activity = activity;
			this.editText = editText;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Whitespace is trimmed, so " 1234 " is sent as "1234".
			String pin = editText.getText().toString().trim();
			// An empty entry keeps the dialog open and shows an error, so the user can try again.
			if (pin.isEmpty()) {
				Toast.makeText(activity, R.string.fast_install_input_error, Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.dismiss();
			if (activity.pairCallback != null) {
				activity.pairCallback.onInput(pin);
				// Cleared after one use, so the callback is answered at most once per dialog.
				activity.pairCallback = null;
			}
		}
	}
}
