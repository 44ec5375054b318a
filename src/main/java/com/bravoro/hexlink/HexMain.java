/*
 * Runs the portrait remote screen: while the SBRC session is up, touches on its views go first to
 * the card manager and otherwise to the TV, and the TV key row fades in when a finger lifts and
 * hides when one presses. Event-bus messages drive the connection state. An SBRC connect shows the
 * device controls and, once, a mode dialog. A disconnect either hides the buttons or starts a
 * switch to the current device's blank system, and the shared switching flag tracks that switch
 * until a connect, a TV state change or onResume clears it. Developer feedback replies become
 * notifications, and payment events show order and result dialogs.
 */
package com.bravoro.hexlink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.OperateActivity;
import com.bravoro.hexlink.card.view.CardManagerViewAgent;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.devicedetail.ModeSelectorDialog;
import com.bravoro.hexlink.dialog.ModeHelper;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.layout.EdgeHintLayout;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.mode.LandscapeControl;
import com.bravoro.hexlink.payment.PaymentDialog;
import com.bravoro.hexlink.payment.PaymentEvent;
import com.bravoro.hexlink.payment.PaymentResult;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.UserConversationActivity;
import com.bravoro.hexlink.ui.device.DeviceActivity;
import com.bravoro.hexlink.widget.PortraitTouchLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import bravoro.sbrc.client.Button;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The older remote screen. The TV's share and text-input requests are shown by the base screen's
 * handler; this one adds the TV buttons, the touch area, the cards and the switch to the
 * blank-system remote.
 */
public class HexMain extends BaseDialogActivity implements View.OnTouchListener {
	/**
	 * Set to this in onCreate and used where an Activity or Context is passed, such as starting
	 * DeviceActivity or building the IME and payment dialogs.
	 */
	Activity activity;

	private HorizontalScrollView scrollView;

	private EdgeHintLayout edgeHintLayout;
	private RelativeLayout deviceLayout;

	RelativeLayout contentLayout;

	RelativeLayout popupLayout;

	/* View Mode */
	public static int viewMode = 2;

	/**
	 * Built when the activity is constructed on the main thread, so the delayed hide tasks posted
	 * through it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	SharedPreferences preferences;
	private ImageView inputMethodButton;
	private ImageView landscapeButton;
	private LayoutStyle.ColorScheme themeColor = LayoutStyle.ColorScheme.white;
	RelativeLayout buttonLayout;
	private ImageView backButton;
	private ImageView homeButton;
	private ImageView menuButton;
	private ImageView volumeDownButton;
	private ImageView volumeUpButton;
	ArrayList<View> tvButtonViews = new ArrayList<View>();
	/**
	 * Milliseconds for the fade-in that showButtons starts on every TV key and on the button row;
	 * hiding is immediate.
	 */
	private int animDuration = 200;
	private AlphaAnimation fadeAnimation = null;

	/**
	 * Holds the order dialog from a TYPE_ORDER payment event so that a successful TYPE_RESULT can
	 * dismiss it; a failed result leaves it open.
	 */
	private Dialog pairDialog = null;

	/**
	 * Posted with a delay whenever the session is found down; each pending post calls hideButtons
	 * once when it runs.
	 */
	private Runnable hideButtonsTask = new HideButtonsRunnable(this);
	/**
	 * Id of the thread that last ran onStart, which is the main thread for activity callbacks.
	 */
	public static long mainThreadId = 0;
	private CardManagerViewAgent cardManagerAgent;
	private PortraitTouchLayout portraitTouchLayout;
	/**
	 * Guards against starting a second blank-system connection; while true, touches on a dead link
	 * return early and disconnect events keep routing to switchToBlankSystem.
	 */
	private boolean switching;
	/**
	 * Static, so each new instance's onCreate replaces it and any instance's onResume reads it; it
	 * is null until the first onCreate.
	 */
	public static FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// These private preferences hold the view mode, the IME button toggle and the mode-dialog
		// counter read later.
		preferences = getSharedPreferences("hexlink",
				Context.MODE_PRIVATE);

		setContentView(R.layout.app_activity_hexlink);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		portraitTouchLayout = (PortraitTouchLayout) findViewById(R.id.portrait_root);
		// One listener serves every touchable view; onTouch tells them apart by id, and every view
		// but hex_monitor takes the remote-control branch.
		portraitTouchLayout.setOnTouchListener(this);
		RelativeLayout monitor = (RelativeLayout) findViewById(R.id.hex_monitor);
		monitor.setOnTouchListener(this);
		contentLayout = (RelativeLayout) findViewById(R.id.hex_content);
		buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
		findViewById(R.id.deviceInfoBtn).setOnTouchListener(this);
		deviceLayout = (RelativeLayout) findViewById(R.id.button_extra_layout);
		inputMethodButton = (ImageView) findViewById(R.id.ClickIMEButton);

		scrollView = (HorizontalScrollView) findViewById(R.id.button_scroll);
		scrollView.setOnTouchListener(this);

		edgeHintLayout = (EdgeHintLayout) findViewById(R.id.edge_hint_layout);
		homeButton = (ImageView) findViewById(R.id.homeButton);
		volumeDownButton = (ImageView) findViewById(R.id.volDownButton);
		volumeUpButton = (ImageView) findViewById(R.id.volUpButton);
		menuButton = (ImageView) findViewById(R.id.menuButton);
		backButton = (ImageView) findViewById(R.id.backButton);
		tvButtonViews.clear();
		tvButtonViews.add(backButton);
		tvButtonViews.add(homeButton);
		tvButtonViews.add(menuButton);
		tvButtonViews.add(volumeDownButton);
		tvButtonViews.add(volumeUpButton);
		// Fades from transparent to opaque; the one instance is started on all five keys and on
		// the row together.
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(animDuration);

		edgeHintLayout.setOnTouchListener(this);
		edgeHintLayout.setListener(new EdgeHintListener(this));
		// Uses the static viewMode as it stands (the default 2 or the value last loaded); onResume
		// reloads it from preferences right after.
		applyViewMode();
		feedbackAgent = new FeedbackAgent(this);
		Conversation defaultConversation = feedbackAgent
				.getDefaultConversation();
		// syncListener is declared further down, but as a field initializer it is already set
		// before onCreate runs.
		defaultConversation.sync(syncListener);
		cardManagerAgent = new CardManagerViewAgent(this);
		switching = false;
		// Same delayed hiding as in onResume.
		if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			handler.postDelayed(hideButtonsTask, 500);
		}
	}

	/* Show or hide interface according to view mode */
	private final void applyViewMode() {
		// The landscape button is looked up here, and onResume relies on this call having run
		// first.
		landscapeButton = (ImageView) findViewById(R.id.ClickToLandscapeButton);
		buttonLayout.setVisibility(View.VISIBLE);

		// Only mode 1 changes anything here: the TV keys are hidden while the row stays visible;
		// mode 2 and any other value leave the keys as the layout defines them.
		switch (viewMode) {
		case 1:
			for (View button : tvButtonViews) {
				button.setVisibility(View.GONE);
			}
			break;
		}
	}

	final void showButtons() {
		Logger.d("probe", "showButtons:" + viewMode);
		// Case 2 has no break and falls into case 1, so mode 2 shows and fades in the five TV keys
		// and the row, mode 1 only the row, and any other mode nothing.
		switch (viewMode) {
		case 2:
			for (View button : tvButtonViews) {
				button.setVisibility(View.VISIBLE);
				button.startAnimation(fadeAnimation);
			}
		case 1:
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLayout.startAnimation(fadeAnimation);
			break;
		}
	}

	final void hideButtons() {
		// Same fall-through as showButtons: mode 2 hides the keys and the row, mode 1 only the
		// row.
		switch (viewMode) {
		case 2:
			for (View button : tvButtonViews) {
				button.setVisibility(View.GONE);
			}
		case 1:
			buttonLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An open popup takes precedence over every view's normal handling, including the TV link.
		// The event is always consumed while the field is set, and the first up, cancel or outside
		// event closes the popup and clears the field.
		if (popupLayout != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (popupLayout != null) {
					popupLayout.setVisibility(View.GONE);
					popupLayout = null;
				}
				break;
			}
			return true;
		}
		switch (v.getId()) {
		case R.id.hex_monitor:
			// The monitor area opens the device list whatever the connection state, and the touch
			// is not forwarded to the TV.
			Intent intent = new Intent(activity, DeviceActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_to_left, R.anim.activity_zoom_away);
			return true;
		default:
			// Link down: the session is torn down, the pointers cleared and the input hint shown.
			// Then control either hands over to a blank system on the current device or opens the
			// device list.
			if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
				HexlinkController.getSbrcClient().sbrcSession.disconnect();
				if (portraitTouchLayout != null) {
					portraitTouchLayout.hideAllPointers();
				}
				if (edgeHintLayout != null) {
					edgeHintLayout.showInputHint();
				}
				// A switch already in progress is not restarted, and the device list is not opened
				// over it.
				if (switching)
					return false;
				TvDevice connectedBlankSystem = getConnectedBlankSystem();
				Logger.i("switch", "switch to blank system onTouch: "
						+ connectedBlankSystem);
				if (connectedBlankSystem != null) {
					switchToBlankSystem(connectedBlankSystem);
				} else {
					startActivity(new Intent(this, DeviceActivity.class));
					overridePendingTransition(R.anim.slide_to_left,
							R.anim.activity_zoom_away);
				}
				// Returning false lets the touched view still run its own default touch handling.
				return false;
			}
			// The card manager sees the event before the TV; if it consumes it, nothing is sent
			// and the buttons stay as they are.
			if (cardManagerAgent.handleTouch(v, event)) {
				return true;
			}
			HexlinkController.getSbrcClient().sendTouch(event, false);
			// Lifting a finger brings the hint and the keys back and pressing hides them, so the
			// keys stay out of the way during a gesture; move events change nothing.
			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				edgeHintLayout.showLayout(0);
				showButtons();
				break;
			case MotionEvent.ACTION_DOWN:
				hideButtons();
				break;
			}
			// The device controls shown on connect close on the first touch that reaches this
			// point.
			if (deviceLayout.getVisibility() == View.VISIBLE) {
				deviceLayout.setVisibility(View.GONE);
			}
			return false;
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back is always consumed, so the default back handling never finishes this activity; when
		// no card takes the key, the app goes to the home screen instead.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Send back key to cardManager; go home if it is not handled
			if (!cardManagerAgent.handleKeyDown(keyCode)) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				// When the controller reports a blank system, the device is disconnected on
				// leaving; otherwise the current connection is left as it is.
				if (HexlinkController.getBlankSystem() != null) {
					Logger.i("sbrcBlank",
							"blank system disconnect--click back button on HexMain");
					HexlinkController.getInstance().disconnectDevice();
				}
			}
			return true;

		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloaded on every resume so that a change made on another screen applies; the default 2
		// shows the TV keys.
		viewMode = preferences.getInt("PREF_VIEW_MODE", 2);

		// Mode 1 hides just the keys; mode 2 shows the keys and the row through showButtons'
		// fall-through.
		switch (viewMode) {
		case 1:
			for (View button : tvButtonViews) {
				button.setVisibility(View.GONE);
			}
			break;
		case 2:
			showButtons();
			break;
		}
		// Runs after the mode switch, so an open card hides the row even in mode 2, overriding
		// showButtons.
		if (cardManagerAgent.isCardShown()) {
			buttonLayout.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.VISIBLE);
		}
		// Syncs again on each resume so that developer replies that arrived meanwhile raise a
		// notification.
		if (feedbackAgent != null) {
			Conversation defaultConversation = feedbackAgent
					.getDefaultConversation();
			defaultConversation.sync(syncListener);
		}
		// A static update flag forces a fresh card agent. Otherwise the existing agent is resumed,
		// and if that throws, a new agent replaces it and is resumed once more with no further
		// catch.
		if (CardManagerViewAgent.isUpdated) {
			Logger.d("probe", "cardManagerViewAgent isUpdated");
			cardManagerAgent = new CardManagerViewAgent(this);
			cardManagerAgent.onResume();
		} else {
			try {
				Logger.d("probe", " cardManagerViewAgent onResume");
				cardManagerAgent.onResume();
			} catch (Exception e) {
				Logger.d("probe", "onResume fail, create a new one");
				cardManagerAgent = new CardManagerViewAgent(this);
				cardManagerAgent.onResume();
			}
		}

		// Link down: the keys hide half a second later. Link up: the switching flag is cleared.
		if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			handler.postDelayed(hideButtonsTask, 500);
		} else {
			switching = false;
		}
		// Landscape control runs over the SBRC link, so its button shows while the link is up.
		if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			landscapeButton.setVisibility(View.VISIBLE);
		} else {
			landscapeButton.setVisibility(View.INVISIBLE);
		}
		// The IME button shows only when the InputMethod preference is true. The default false
		// makes it INVISIBLE rather than GONE, so it still takes its space.
		int ImeVisibility = preferences.getBoolean("InputMethod", false) ? View.VISIBLE
				: View.INVISIBLE;
		inputMethodButton.setVisibility(ImeVisibility);
		AnalyticsReporter.sendScreen("HexMain");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void ClickPager(View v) {
		cardManagerAgent.ClickPager(v);
	}

	/* Enter landscape mode when it is available, otherwise hide the button */
	public final void ClickToLandscape(View v) {
		if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			AnalyticsReporter.sendEvent("OperationMiniService",
					"ClickLandscapeModeButton");
			Intent intent = new Intent(this, LandscapeControl.class);
			// If LandscapeControl is already on top, it is reused instead of a second copy being
			// started.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			// Pressed while the link is down, the button only hides itself, the same state
			// onResume would give it.
			v.setVisibility(View.INVISIBLE);
		}
	}

	public final void ClickIME(View v) {
		AnalyticsReporter.sendEvent("FuntionIME", "ClickIMEButton");
		// The listener passed here reads the dialog's text field when clicked.
		Dialog dialog = ModeHelper.createImeDialog(activity,
				new ModeSelectListener(this));
		dialog.show();
	}

	public final void onClickTvButton(View v) {
		// Each of the five key views maps to one SBRC button; any other id returns without
		// sending.
		Button button = null;
		switch (v.getId()) {
		case R.id.volDownButton:
			button = Button.kVolumeDown;
			break;
		case R.id.volUpButton:
			button = Button.kVolumeUp;
			break;
		case R.id.menuButton:
			button = Button.kMenu;
			break;
		case R.id.homeButton:
			button = Button.kHome;
			break;
		case R.id.backButton:
			button = Button.kBack;
			break;
		default:
			return;
		}
        // Presses made while the link is down are dropped without any feedback.
        if (button!=null && HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
            HexlinkController.getSbrcClient().sbrcSession.buttonPress(button);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recorded before registering, so it is set by the time any subscriber method runs.
		mainThreadId = Thread.currentThread().getId();
		// EventBus rejects registering the same subscriber twice, so this call must stay paired
		// with the unregister in onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// Unregistered before the superclass stops, the reverse of onStart's order.
		unregisterFromEventBus(this);
		super.onStop();
	}

	/**
	 * The SBRC link and the blank system both announce a connection with this message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SbrcOnConnectMessage event) {
		// If the SBRC session is down when this arrives, the message came from the blank system.
		if (!HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
			// the blank system connected: its remote takes over
			if (switching) {
				Logger.i("switch", "switch to blank system connected");
				startActivity(new Intent(this, OperateActivity.class));
				overridePendingTransition(R.anim.activity_zoom_away,
						R.anim.slide_to_right);
				switching = false;
			}
			return;
		}
			// An SBRC connect reapplies the theme, shows the device controls and may offer the
			// mode dialog.
			LayoutStyle.applyTheme(activity, themeColor);
			deviceLayout.setVisibility(View.VISIBLE);
			// The counter acts as a once-only flag. It becomes 1 only after the dialog shows, so
			// if no current device is known yet, the next connect tries again.
			if (preferences.getInt(
					"PREF_MODE_SELECT_DISPLAY_TIMES", 0) == 0) {
				if (HexlinkController.getInstance().currentDevice != null) {
					// the current mode dialog; it counts as shown once it is up
					new ModeSelectorDialog().show(getSupportFragmentManager(), "mode");
					preferences.edit().putInt("PREF_MODE_SELECT_DISPLAY_TIMES", 1).apply();
				}
			}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DisconnectMessage event) {
			// The theme is reapplied on disconnect as it is on connect.
			LayoutStyle.applyTheme(activity, themeColor);
			TvDevice connectedBlankSystem = getConnectedBlankSystem();
			Logger.i("switch", "switch to blank system handleOnDisconnect: "
					+ connectedBlankSystem);
			// With no blank-system device and no switch pending, the keys hide after 100 ms; a
			// blank-system device or a pending switch routes to switchToBlankSystem instead.
			if (connectedBlankSystem == null && !switching)
				handler.postDelayed(hideButtonsTask, 100);
			else {
				switchToBlankSystem(connectedBlankSystem);
			}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PaymentEvent event) {
		// Event types other than order and result are ignored.
		switch (event.type) {
		case TYPE_ORDER:
			pairDialog = PaymentDialog.show3(activity, event);
			break;
		case TYPE_RESULT:
			PaymentResult dialogStatus = (PaymentResult) event.value;
			// Only success closes the order dialog; the result dialog shows in both cases.
			if (dialogStatus.success) {
				if (pairDialog != null) {
					if (pairDialog.isShowing()) {
						pairDialog.dismiss();
					}
					pairDialog = null;
				}
			}
			PaymentDialog.showResult(activity, dialogStatus.success,
					dialogStatus.message);
			break;
		}
	}

	// feedback
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static final void showFeedbackNotification(Context context,
			String feedback) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();

		Intent intent = new Intent(context.getApplicationContext(),
				UserConversationActivity.class);
		// SINGLE_TOP keeps a conversation screen that is already on top from being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
		// that is updated in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(context)
				.setContentText(feedback)
				.setSmallIcon(R.drawable.feedback_icon)
				.setWhen(when)
				.setContentIntent(pendingIntent)
				.setContentTitle(context.getString(R.string.label_feedback))
				.setAutoCancel(true);
		Notification notification = builder.build();

		if (notification != null) {
			Logger.d("feedback", "notifacation is ok");
			// The fixed id 1 makes a newer reply replace the earlier notification rather than add
			// another; auto-cancel removes it when tapped.
			manager.notify(1, notification);
		} else {
			Logger.d("feedback", "notifacation is null");
		}
	}

	/**
	 * One listener per activity instance, passed to every sync of the shared default conversation.
	 */
	private final Conversation.SyncListener syncListener = new FeedbackSyncListener(
			this);

	/**
	 * The flag is set before connectDevice() so repeated disconnect events or touches start only one
	 * attempt. It is cleared once the blank system connects, fails or goes away, or by onResume
	 * once connected. While it is set this returns at once, so the null target passed from
	 * onDisconnect is never dereferenced.
	 */
	private void switchToBlankSystem(TvDevice connectedBlankSystem) {
		Logger.i("switch", "switch to blank system isSwitching: " + switching);
		// Both the flag and the controller's blank-system check must pass; if either fails,
		// nothing starts and switching stays as it was.
		if (!switching && HexlinkController.getBlankSystem() != null) {
			Logger.i("switch", "switch to blank system connectToBlankSystem");
			// Set before connecting, so any connect or state event raised during the call already
			// sees the switch in progress.
			switching = true;
			HexlinkController.getInstance().connectDevice(connectedBlankSystem);
		}
	}

	/**
	 * The TV went offline: a pending switch to its blank system failed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TvDevice.StateChanged event) {
		// A TV state change during a switch opens the device list; without a switch, only the flag
		// is cleared.
		if (switching) {
			Logger.i("switch", "switch to blank system CONNECTFAILED");
			startActivity(new Intent(this, DeviceActivity.class));
			overridePendingTransition(R.anim.slide_to_left,
					R.anim.activity_zoom_away);
		}
		Logger.i("switch", "switch to blank system disconnect");
		switching = false;
	}

	private TvDevice getConnectedBlankSystem() {
		// The controller's current device is taken whatever its connection state.
		TvDevice device = HexlinkController.getInstance().currentDevice;
		Logger.i("switch", "getConnectedBlankSystem: "
				+ device + "  isSwitching: " + switching);
		// Only a device that the blank system reaches can take over.
		if (device == null || !device.blankSystem)
			return null;
		else {
			return device;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with RESULT_OK refreshes an open card; request 1000 with any other result,
		// and every other request, goes to the superclass.
		if (1000 == requestCode
				&& RESULT_OK == resultCode) {
			if (cardManagerAgent.isCardShown()) {
				cardManagerAgent.refresh();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Holds the activity it was built for; run calls hideButtons on it on the handler's thread.
	 */
	static final class HideButtonsRunnable implements Runnable {
		final HexMain activity;

		HideButtonsRunnable(HexMain activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.hideButtons();
		}
	}

	/**
	 * The TV buttons step aside while a side hint shows and come back after it.
	 */
	static final class EdgeHintListener implements EdgeHintLayout.EdgeHintListener {
		final HexMain activity;

		EdgeHintListener(HexMain activity) {
			this.activity = activity;
		}

		@Override
		public void onSideHintShown() {
			activity.hideButtons();
		}

		@Override
		public void onSideHintHidden() {
			activity.showButtons();
		}
	}

	/**
	 * The IME dialog's OK: the typed text goes to the TV.
	 */
	static final class ModeSelectListener implements DialogInterface.OnClickListener {
		final HexMain activity;

		ModeSelectListener(HexMain activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Looks the field up in the dialog's own view. The clicked button index is not
			// checked, so any button that routes here sends the text.
			EditText input = (EditText) ((Dialog) dialog).findViewById(R.id.ime_input);
			HexlinkController.getSbrcClient().sbrcSession.sendText(input.getText().toString());
		}
	}

	/**
	 * New replies from the developers show up as a notification.
	 */
	static final class FeedbackSyncListener implements Conversation.SyncListener {
		final HexMain activity;

		FeedbackSyncListener(HexMain activity) {
			this.activity = activity;
		}

		@Override
		public void onReceiveDevReply(List<DevReply> replies) {
			// Null or empty lists raise nothing. Otherwise only the last reply's text is shown, so
			// earlier replies in the same batch get no notification of their own.
			if (replies != null && !replies.isEmpty()) {
				showFeedbackNotification(activity, replies.get(replies.size() - 1).getContent());
			}
		}

		@Override
		public void onSendUserReply(List<Reply> replies) {
		}
	}
}
