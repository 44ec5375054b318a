package com.bravoro.hexlink.ui.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.blanksystem.ConnectionEvent;
import com.bravoro.hexlink.blanksystem.DisplayConfig;
import com.bravoro.hexlink.blanksystem.OperateActivity;
import com.bravoro.hexlink.AppGlobals;
import com.bravoro.hexlink.AppHelper;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.device.MagicBoxDevice;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.event.AppOperationEvent;
import com.bravoro.hexlink.event.BridgeEvent;
import com.bravoro.hexlink.event.WifiEvent;
import com.bravoro.hexlink.log.Logger2;
import com.bravoro.hexlink.task.ScreenShotTask;
import com.bravoro.hexlink.ui.ConfigureActivity;
import com.bravoro.hexlink.ui.TvSettingActivity;
import com.bravoro.hexlink.util.edition.Edition;
import com.bravoro.hexlink.util.net.UrlFetcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import bravoro.sbrc.client.Button;

public class DeviceActivity extends Activity {
	Activity activity;
	private StatusPanel statusPanel;
	private LinearLayout rootLayout;
	private ScreenShotTask screenShotTask;
	private Handler handler = new Handler();
	/**
	 * Static, so it is shared across instances; true from onCreate and onResume, false after
	 * onPause.
	 */
	public static boolean visible = false;
	private TextView wifiStatusText;

	public final void exitToControlCenter() {
		if (AppHelper.getSbrcClient().isConnected()) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		} else {
			// Without a connection this only records the wish to leave for later handling.
			AppGlobals.state.pendingExit = true;
		}
	}

	final void openBlankSystem() {
		if (AppHelper.getBlankClient().isConnected()) {
			finish();
			startActivity(new Intent(this, OperateActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
	}

	public final void onClickConfig(View view) {
		startActivity(new Intent(this, ConfigureActivity.class));
		overridePendingTransition(R.anim.push_right_left_in, R.anim.push_right_left_out);
	}

	public final void onClickConnectedDevice(View view) {

		if (AppGlobals.device != null) {
			if (AppGlobals.device instanceof TvDevice) {
				if (AppHelper.getSbrcClient().isConnected()) {
					exitToControlCenter();
				} else {
					AppGlobals.device.connect(activity);
				}
			} else if (AppGlobals.device instanceof MagicBoxDevice) {
				// Opens the blank system only if its client is already connected; otherwise the
				// click does nothing.
				openBlankSystem();
			}

		}
	}

	public final void onClickEditName(View view) {
		AppGlobals.tracker.track("FuntionDevice", "EditTvName");
		startActivity(new Intent(this, TvSettingActivity.class));
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
	}

	public final void onClickFAQ(View view) {
		AppGlobals.tracker.track("ConnectionException", "ClickFAQ", "inDeviceNotFound");
		android.support.v4.b.a_2.a(this);
	}

	public final void onClickFeedback(View view) {
		AppGlobals.tracker.track("ConnectionException", "ClickFeedback", "inDeviceNotFound");
		android.support.v4.b.a_2.ClickFeedback(this, false);
	}

	public final void onClickBlankSystemPoweroff(View view) {
		AppGlobals.tracker.track("FuntionDevice", "ClickBlankSystemPowerOff");
		if (AppGlobals.device instanceof MagicBoxDevice && AppHelper.getBlankClient() != null) {
			// The power key must be sent before disconnect; the device is taken from the registry
			// while the client still holds it.
			AppHelper.getBlankClient().sendKey(KeyEvent.KEYCODE_POWER);
			AppGlobals.deviceRegistry.remove(AppHelper.getBlankClient().getDevice());
			Logger2.info("sbrcBlank", "blank system disconnect-click power button");
			AppHelper.getBlankClient().disconnect();
		}
	}

	public final void onClickPowerOff(View view) {
		AppGlobals.tracker.track("FuntionDevice", "ClickPowerOff");
		if(AppGlobals.device!=null&&AppGlobals.device instanceof TvDevice){
		AppHelper.getSbrcClient().sendButton(Button.kPower);
		}
	}

	public final void onClickScreenShot(View view) {
		AppGlobals.tracker.track("FuntionDevice", "ClickScreenShot");
		// The global flag stops repeat taps from starting a second capture while one is pending;
		// this method only sets it.
		if (!AppGlobals.state.takingScreenShot) {
			AppGlobals.state.takingScreenShot = true;
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
			}
			progressDialog.setTitle(activity.getString(R.string.screen_progress_title));
			progressDialog.setMessage(activity.getString(R.string.screen_progress_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
			try {
				Logger2.debug("screenshot", "ClickScreenShot");
				if (AppGlobals.device.supportsSbrc()) {
					AppHelper.getSbrcClient().takeScreenShot(20000L);
				} else {
					screenShotTask = new ScreenShotTask(activity, AppGlobals.device.socketAddress.getAddress().toString()
							.replace("/", ""));
					screenShotTask.execute();
				}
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
		// Back is always reported as handled, so the default finish never runs.
		boolean handled = true;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				if (AppHelper.getSbrcClient().isConnected()) {
					exitToControlCenter();
				} else if (AppHelper.getBlankClient() != null && AppHelper.getBlankClient().isConnected()) {
					openBlankSystem();
				} else {
					// With nothing connected, back goes to the launcher and leaves this screen
					// alive; only the failure path below also finishes it.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					if (AppHelper.getBlankClient() != null) {
						Logger2.info("sbrcBlank", "blank system disconnect--click back button on DeviceActivity");
						AppHelper.getBlankClient().disconnect();
					}
				}
			} catch (NullPointerException e) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();

				if (AppHelper.getBlankClient() != null) {
					Logger2.info("sbrcBlank",
							"blank system disconnect--click back button exception on DeviceActivity");
					AppHelper.getBlankClient().disconnect();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public final void onClickSetWifi(View view) {
		AppGlobals.tracker.track("ConnectionException", "ClickWifiSetting");
		Intent intent = new Intent();
		intent.setAction( "android.net.wifi.PICK_WIFI_NETWORK" );
		intent.putExtra( "extra_prefs_show_button_bar", true );
		intent.putExtra( "extra_prefs_set_next_text", "完成" );
		intent.putExtra( "extra_prefs_set_back_text", "返回" );
		intent.putExtra( "wifi_enable_next_on_connect", true );
		startActivity(intent);
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
	}

	private ProgressDialog progressDialog;
	private ConnectStatusUpdater connectStatusUpdater;

	/**
	 * Static, so the retry state outlives this activity; -1 means no retry is pending.
	 */
	public static int wifiRetryState = -1;
	public static boolean wifiNotFoundChecked = false;

	@Override
	protected final void onCreate(Bundle bundle) {
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		activity = this;
		visible = true;
		setContentView(R.layout.control_center);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout = (LinearLayout) findViewById(R.id.status_panel_holder);
		statusPanel = new StatusPanel(this, rootLayout);

		ImageView bottomBtn = (ImageView) findViewById(R.id.panel_button);
		bottomBtn.setOnTouchListener(new PanelTouchListener(this));

		connectStatusUpdater = new ConnectStatusUpdater(activity);

		connectStatusUpdater.update(ConnectStatus.UpdateConnectStatus);

		wifiStatusText = (TextView)findViewById(R.id.textview_wifi_status);
		updateWifiStatus();
		
		UmengUpdateAgent.update(this);
		if (Logger2.level == Logger2.Level.debug  || !Edition.isRelease) {
			Toast.makeText(this, "hexlink调试版本", Toast.LENGTH_LONG).show();
		}
		
		DisplayConfig.init();
	}

	public void onEvent(final AppOperationEvent aoEvent) {
		switch (aoEvent.type) {
		case ScreenShot:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Starts as the generic failure text, so result codes not listed below, and code 2,
			// show that message.
			String tips = activity.getString(R.string.screen_fail_taking_un);
			switch (aoEvent.result) {
			case 0:
				Logger2.debug("MScreenShot", "screen shot ok");
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + aoEvent.path), "image/*"); 
				activity.startActivity(intent);
				tips = activity.getString(R.string.screen_taken);
				break;
			case 1:
				Logger2.debug("MScreenShot", "kFailToTakeScreen");
				tips = activity.getString(R.string.screen_fail_taking);
				break;
			case 4:
				Logger2.debug("MScreenShot", "screen shot cancel");
				tips = activity.getString(R.string.screen_cancel);
				break;
			case -1:
				Logger2.debug("MScreenShot", "kUnknownException");
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 3:
				Logger2.debug("MScreenShot", "kFailToGetScreenShot");
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 5:
				tips = activity.getString(R.string.screen_fail_taking_un);
				break;
			case 2:
				Logger2.debug("MScreenShot", "kFailToConnect");
				break;
			}
			// Cancels the local task whichever path delivered the result, so a late result from it
			// is dropped.
			if (screenShotTask != null && !screenShotTask.isCancelled()) {
				screenShotTask.cancel(true);
			}
			// onEvent runs on the posting thread, so the message is handed to the UI thread.
			activity.runOnUiThread(new ShowMessageRunnable(this, tips));
			break;
		default:
			break;
		}
	}

	private void updateWifiStatus(){
		String ssid = UrlFetcher.getSsid(AppGlobals.appContext);
		// An empty SSID or disabled Wi-Fi both show the not-connected text.
		if(TextUtils.isEmpty(ssid) || !AppHelper.isWifiEnabled(activity)){
			wifiStatusText.setText("Wi-Fi:"+getString(R.string.wifi_unconnecting));
		}else{
			// Strips every double quote, so an SSID read as "Home" with its quotes shows as
			// Wi-Fi:Home.
			wifiStatusText.setText("Wi-Fi:"+ssid.replace("\"", ""));
		}
	}
	
	public void onEventMainThread(WifiEvent wifiEvent) {
		// Only an empty registry goes through the Wi-Fi checks; otherwise the status is just
		// refreshed.
		if (AppGlobals.deviceRegistry.getDevices().size()==0) {
			if (!AppHelper.isWifiEnabled(activity)) {
				connectStatusUpdater.update(ConnectStatus.WlanDisable);
				Logger2.debug("Hwifi", "disable branch");
				updateWifiStatus();
				// Returning here keeps the general UpdateConnectStatus below from replacing the
				// WlanDisable status.
				return;
			} else if (AppGlobals.device == null) {
				// The first WifiEvent with no device only arms the check. NotFound is shown on a
				// later event, and only once wifiRetryState has dropped below zero elsewhere; then
				// both statics are armed again.
				if (wifiNotFoundChecked && wifiRetryState < 0) {
					connectStatusUpdater.update(ConnectStatus.NotFound);
					updateWifiStatus();
					wifiRetryState = 2;
					wifiNotFoundChecked = false;
				} else if (!wifiNotFoundChecked) {
					wifiNotFoundChecked = true;
					wifiRetryState = 2;
				}
			}
		} 
		Logger2.debug("Hwifi", "update branch");
		connectStatusUpdater.update(ConnectStatus.UpdateConnectStatus);
		statusPanel.refresh();
	}

	public void onEventMainThread(BridgeEvent event) {
		switch( event.type ) {
			case onConnect:
				AppGlobals.sbrcConnected = true;
				if (AppHelper.getSbrcClient().isConnected()) {
					finish();
					overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
					// Unregisters at once so no further bus events reach this finishing screen
					// during the 500 ms before ExitRunnable runs.
					EventBus.getDefault().unregister(this);
					handler.postDelayed(new ExitRunnable(DeviceActivity.this), 500L);
				}
				else {
					AppGlobals.state.pendingExit = true;
				}
				break;
				
			default:
				break;
				
		}
	}
	
	public void onEventMainThread(ConnectionEvent event) {
		switch (event.state) {
		case CONNECTED:
			openBlankSystem();
			Logger2.info("blankSystem", "control center connected");
			break;

		case PAIR: {
			// asks the user for input to pair with the blank system
			final Dialog inputDgl = new Dialog(this, R.style.MyDialog);
			View dialo = LayoutInflater.from(this).inflate(R.layout.dialog_bs_input, null);
			final EditText editText = (EditText) dialo.findViewById(R.id.blanksystem_input_edittext);
			dialo.findViewById(R.id.blanksystem_input_cancle).setOnClickListener(new CancelClickListener(
					DeviceActivity.this, inputDgl));
			dialo.findViewById(R.id.blanksystem_input_submit).setOnClickListener(new SubmitClickListener(
					DeviceActivity.this, editText, inputDgl));
			// The dialog is 90% of the screen width, e.g. 1080 px gives 972 px.
			inputDgl.setContentView(dialo, new ViewGroup.LayoutParams((int) (AppGlobals.screen.width * 0.9f),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only the cancel and submit buttons can close the pairing dialog.
			inputDgl.setCancelable(false);
			inputDgl.setCanceledOnTouchOutside(false);
			inputDgl.show();
			break;
		}

		default:
			break;
		}
	}


	@Override
	public final void onPause() {
		super.onPause();
		visible = false;
		Logger2.info("searchBlk", "ControlCenter onPause......");
		MobclickAgent.onPause(this);
		// Searching stops on pause and restarts in onResume.
		if (AppHelper.getBlankClient() != null) {
			AppHelper.getBlankClient().stopSearching();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		visible = true;

		if (AppHelper.getBlankClient() != null) {
			AppHelper.getBlankClient().startSearching(DisplayConfig.entries);
		}
		updateWifiStatus();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so events arrive only while the screen is
		// started.
		EventBus.getDefault().register(this);

		// onStart runs before onResume, so entries are loaded before startSearching uses them.
		if (DisplayConfig.entries.isEmpty()) {
			DisplayConfig.loadEntries();
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
