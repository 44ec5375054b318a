/*
 * Adapts the SBRC client callbacks to the Hexlink app. Most callbacks make sure a protected thread
 * exists, then hand off to a static handler in SbrcProtectedThread, which turns them into EventBus
 * posts. Connection, avatar, payment-confirmation and app-update callbacks do their work here
 * instead, reading saved preferences through the thread instance. An app-list request is recorded
 * in ScreenConfig.tasksByRequestId under its request id, so onAsyncResponse can route the reply
 * back to that task. The protected thread is replaced whenever it dies from an uncaught exception.
 */
package com.bravoro.hexlink.sbrc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Pair;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcDeviceFoundMessage;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.payment.PaymentMethodHandler;
import com.bravoro.hexlink.task.FlexibleListAppTask;
import com.bravoro.hexlink.task.SbrcTask;
import com.bravoro.hexlink.support.BitmapUtils;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.support.feedback.DiagnosticMessage;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.sync.SyncManager;

import bravoro.sbrc.Brands;
import bravoro.sbrc.ConnectionState;
import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.ShareType;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.client.AppUpdateType;
import bravoro.sbrc.client.SbrcClient;
import bravoro.sbrc.client.ServerMetadata;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class HexlinkSbrcClient extends SbrcClient {
	
	/**
	 * Lets the anonymous exception handler below reach this client, where `this` would be the
	 * handler itself.
	 */
	private final HexlinkSbrcClient self = this;
	
	/**
	 * Replaced whenever it dies; threadId records the current thread's id, so the handler can tell
	 * whether the thread that died is the live one.
	 */
	private SbrcProtectedThread thread;
	
	private long threadId;
	
	final Context context;
	
	/**
	 * Packages to launch once an app-list refresh finds them installed; LaunchAfterUpdateCallback
	 * reads entries and removes them.
	 */
	public final HashSet<String> pendingUpdates = new HashSet<>();
	
	/**
	 * Starts the protected thread at once, so ensureThread normally finds it already set.
	 */
	public HexlinkSbrcClient(final Context ctx) {
		context=ctx;
		thread = new SbrcProtectedThread(this);
		threadId = thread.getId();
		thread.start();
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public final void uncaughtException(final Thread thread,
					final Throwable throwable) {
				Logger
						.error(threadId + "==" + thread.getId()
								+ "? uncaughtException in sbrc protected thread",
								throwable);
				// Restart the protected thread when it is the one that died.
				if (threadId == thread.getId()) {
					// The replacement gets this same handler, so it too is restarted if it dies.
					HexlinkSbrcClient.this.thread = new SbrcProtectedThread(
							self);
					HexlinkSbrcClient.this.thread.setUncaughtExceptionHandler(this);
					threadId = HexlinkSbrcClient.this.thread.getId();
					HexlinkSbrcClient.this.thread.start();
					Logger.error(throwable
							+ ": uncaughtException in sbrc protected thread. restart thread at:"
							+ threadId);
				}
			}
		});
	}
	
	/**
	 * Default that onConnect overwrites from the server's feature JSON.
	 */
	public String platform="unknown_platform";
	
	/**
	 * Returns the current protected thread, creating and starting one only when the field is null.
	 */
	private SbrcProtectedThread ensureThread() {
		if (thread == null) {
			thread = new SbrcProtectedThread(this);
			threadId = thread.getId();
			thread.start();
		}
		return thread;
	}
	
	@Override
	public final void onVibrate() {
		HexlinkController.vibrate();
	}
	
	/**
	 * Shake toggling is ignored.
	 */
	@Override
	public final void onToggleShakeDetector(final boolean enabled) {
	}
	
	@Override
	public final void onToggleMotionDetector(final boolean enabled) {
		ensureThread();
		SbrcProtectedThread.toggleMotionDetector(enabled);
	}
	
	@Override
	public final void onToggleAccelerometer(final boolean enabled) {
		ensureThread();
		SbrcProtectedThread.toggleAccelerometer(enabled);
	}
	
	/**
	 * Only the type and content reach the handler; requestId, width and height are dropped.
	 */
	@Override
	public final void onShareRequest(final int requestId,
			final ShareType type, final byte[] content, final int width,
			final int height) {
		ensureThread();
		SbrcProtectedThread.handleShare(type, content);
	}
	
	@Override
	public final void onPaymentOrderRequest(final int requestId,
			final PaymentOrderRequest request) {
		ensureThread();
		SbrcProtectedThread.handlePaymentOrder(requestId, request);
	}
	
	/**
	 * Does nothing when checkServer returns null. Otherwise it does three things in order. It
	 * reconnects the session when a device is recorded as connected on the same host but the
	 * session is down. It announces the server. If no device is connected, it then reconnects on
	 * its own to a server whose address matches the one saved by onConnect.
	 */
	@Override
	public final void onServerAvailable(final String name,
			final InetSocketAddress address, final ServerMetadata metadata) {
		final SbrcProtectedThread protectedThread = ensureThread();
		final Pair<String, ServerMetadata> check = checkServer(address);
		new StringBuilder("onServerAvailable:").append(String.valueOf(address))
				.append(" check:").append(check);
		if (check != null) {
			TvDevice currentConnected = HexlinkController.getInstance()
					.getConnectedDevice();

			if (currentConnected!=null) {

				if (!protectedThread.owner.isConnected()) {
					if (currentConnected.address.getAddress().equals(
							address.getAddress())) {
						protectedThread.owner.connect(address);
					}
				}

			}

			EventBus.getDefault().post(
					new SbrcDeviceFoundMessage(address, name, metadata));

			// Reconnect automatically to the last connected TV.
			if (currentConnected == null) {
				if (HexlinkController.getInstance().getConnectionState() == TvConnectionState.DISCONNECTED) {
					boolean deviceFound = false;
					// Compared in the same String.valueOf form that onConnect stores. The ""
					// default means that with no saved address, nothing matches.
					if (String.valueOf(address.getAddress()).equals(protectedThread.prefs.getString(
							"PREF_LAST_CONNECT_IP", ""))) {
						deviceFound = true;
					}
					if (deviceFound) {
						final HexlinkController m = HexlinkController.getInstance();
						if (address != null) {
							TvDevice newDevice = HexlinkController.deviceFinder.findDevice(address);
							if (newDevice != null) {
								m.connectDevice(newDevice);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void onReceiveAppIcon(final byte[] image,
			final InetSocketAddress address) {
		ensureThread();
		SbrcProtectedThread.handleAppIcon();
	}
	
	@Override
	public final void onDisconnect(final DisconnectReason reason) {
		ensureThread();
		SbrcProtectedThread.handleDisconnect(reason);
	}
	
	/**
	 * Runs after the session connects. It saves the server address for later automatic reconnects.
	 * It asks for the app list with a 20000 ms timeout and starts two syncs. It reads the platform
	 * name, sends a probe URL without waiting for its result, and records a diagnostic and an
	 * analytics event. Finally it posts SbrcOnConnectMessage.
	 */
	@Override
	public final void onConnect() {
		final SbrcProtectedThread protectedThread = ensureThread();
		
		Logger.debug("sbrc onConnect");
		
		final InetSocketAddress address = protectedThread.owner.getServerAddress();
		SharedPreferences.Editor edit = protectedThread.prefs.edit();
		edit.putString("PREF_LAST_CONNECT_IP", String.valueOf(address.getAddress()));
		edit.apply();
		
		// The returned id is the key that onAsyncResponse uses to find this task.
		int requestId = HexlinkController.getSbrcClient().sbrcSession.requestFlexibleListApps(20000L);
		SbrcTask task = new FlexibleListAppTask(requestId);
		ScreenConfig.tasksByRequestId.put(requestId, task);

		SyncManager.find("KEY_LIVE_SOFTWARE_INFOS").sync();
		SyncManager.find("KEY_HEXLINK_TV_HELPER_UPDATE_INFO").sync();
		
		JSONObject features = protectedThread.owner.getServerFeatures();
		// With no features the platform resets to its default; a missing key leaves the previous
		// value in place.
		if (features != null) {
			try {
				protectedThread.owner.platform = features.getString("konka_platform");
				
			} catch (JSONException e) {
			}
		} else {
			protectedThread.owner.platform = "unknown_platform";
		}
		
		// Probe the Xiaomi controller endpoint on the TV.
		try {
			// Any failure while building or queuing the probe is only logged, and the connection
			// goes on.
			String url=String .format(
					"http://%s:6095/controller?action=capturescreen",
					protectedThread.owner.getServerAddress().getAddress().getHostAddress());
			HttpUtils.enqueueUrlIgnoringResult(url);
		} catch (Exception e) {
			Logger.error("fix", "detect xiaomi fail:", e);
		}
		
		HexlinkController.getInstance();
		final TvDevice device = HexlinkController.findDeviceByAddress(address);
		
		// For example, brand 3 with metadata 1.2.3 build 45 gives "Brand:3(<brand name>),
		// TvVersion 1.2.3(45)".
		String stats;
		if (device != null) {
			device.setConnected(true);
			
			short brand = device.brand;
			
			String version;
			ServerMetadata metadata = device.serverMetadata;
			if (metadata == null) {
				version = "unexpected:metadata==null!";
			} else {
				version = String.format(
						"TvVersion %d.%d.%d(%d)",
						metadata.libVersionMajor,
						metadata.libVersionMinor,
						metadata.libVersionRevsion,
						metadata.libBuildVersion);
			}
			stats = String.format("Brand:%d(%s), %s",
					brand,
					Brands.toSimplifiedChineseName(brand), version);
			
			// Static, so each connection overwrites the last diagnostic message for all instances.
			SbrcProtectedThread.lastConnectionLog =
					new DiagnosticMessage("Sbrc connected: ip=" + address + ", metadata=" + device.serverMetadata);
		} else {
			stats = "unexpected:device==null!";
			SbrcProtectedThread.lastConnectionLog =
					new DiagnosticMessage("Sbrc connected: ip=" + address + ", unexpected device ==null");
		}
		AnalyticsReporter.sendEventWithLabel("V2ConnectSbrc", "OnConnectedSbrcSuccessful", stats);
		
		EventBus.getDefault().post(new SbrcOnConnectMessage(address));
	}
	
	/**
	 * Sends nothing while disconnected. The cached avatar is scaled to width×height without
	 * filtering, its corners are rounded by radius, and it is sent as PNG with code 0. With no
	 * avatar, an empty byte array is sent, also with code 0. A NullPointerException is logged, and
	 * then no reply is sent.
	 */
	@Override
	public final void onAvatarRequest(final int replyKey, final int width,
			final int height, final int radius) {
		Bitmap original;
		byte[] bytes;
		final SbrcProtectedThread protectedThread = ensureThread();
		try {
			if (!protectedThread.owner.isConnected()) {
				return;
			}
			original = HexlinkController.getDeviceCache().avatar;
			if (original != null) {
				Bitmap scaled = Bitmap.createScaledBitmap(original, width,
						height, false);
				bytes = BitmapUtils.toPngBytes(BitmapUtils.cropRoundCorners(
						scaled, radius));
			} else {
				bytes = new byte[0];
			}
			protectedThread.owner.avatarResult(replyKey, 0, bytes);
		} catch (NullPointerException e) {
			Logger.error("NPE", e);
		}
	}
	
	/**
	 * The reply goes to the task registered under replyKey; an unknown key is only logged.
	 */
	@Override
	public final void onAsyncResponse(final int replyKey,
			final int errorCode, final Object response) {
		ensureThread();
		SbrcProtectedThread.handleAsyncResponse(replyKey, errorCode, response);
	}
	
	@Override
	public final void onUserInterfaceModeChange(
			final UserInterfaceMode fromMode, final UserInterfaceMode toMode) {
		ensureThread();
		SbrcProtectedThread.handleInterfaceModeChange(fromMode, toMode);
	}
	
	@Override
	public final void onPaymentConfirmRequest(final int replyKey,
			final long orderId, final long price, final int paymentKey,
			final String name) {
		final SbrcProtectedThread protectedThread = ensureThread();
		
		// A JSON, IO or interrupt failure ends the method with only a log entry, so the TV gets no
		// confirmation result.
		try {
			final PaymentMethodHandler handler =
					ScreenConfig.sessionsById.get(paymentKey);
			
			// Poll the order status up to 30 times, 2 seconds apart.
			int rkErrorCode = 400;
			String response = null;
			// Blocks the calling thread for up to about 60 s (30 polls, 2 s apart). Codes sent: 0
			// once status is 1; 6 with a localized message when the order server gives no answer;
			// otherwise 400 with the last response body.
			L0:for (int attemptCondition = 30; attemptCondition-- > 0;) {
				try {
					response = HttpUtils.fetchString(handler.getOrderUrl());
				} catch (ExecutionException e) {
					// the fetch failed: no answer
					response = null;
				}
				if (response == null) {
					rkErrorCode = 6;
					response =
							protectedThread.owner.context.getResources().getString(
									R.string.orders_can_not_confirmed);
					break L0;
				}
				final JSONObject o = new JSONObject(response);
				if (o.getInt("status") == 1) {
					rkErrorCode = 0;
					break L0;
				}
				Thread.sleep(2000L);
			}
			protectedThread.owner.paymentConfirmResult(replyKey, rkErrorCode, response);
		} catch (JSONException | IOException | InterruptedException e) {
			Logger.error("payment", e);
		}
	}
	
	/**
	 * Added or replaced packages trigger an app-list refresh that may launch them. Removed
	 * packages leave the registry. Downloading and installing both map to Installing, a cancelled
	 * download maps to NoInstalled, and other types are ignored.
	 */
	@Override
	public final void onAppUpdate(final int type, final String packageName) {
		SbrcProtectedThread protectedThread = ensureThread();
		switch (type) {
			case AppUpdateType.kAdded:
			case AppUpdateType.kReplaced:
				HexlinkSbrcClient owner = protectedThread.owner;
				// After the refresh, this callback launches the app when its package is in
				// pendingUpdates.
				LaunchAfterUpdateCallback callback = new LaunchAfterUpdateCallback(protectedThread, packageName);
				int requestId = owner.requestFlexibleListApps(20000L);
				SbrcTask task = new FlexibleListAppTask(requestId);
				task.callback = callback;
				ScreenConfig.tasksByRequestId.put(requestId, task);
                break;
			case AppUpdateType.kRemoved:
				AppRegistry.getInstance().removeApp(packageName);
                break;
			case AppUpdateType.kDownloading:
				MarketAppRegistry.setState(packageName, InstallState.Installing);
                break;
			case AppUpdateType.kDownloadCanceled:
				MarketAppRegistry.setState(packageName, InstallState.NoInstalled);
                break;
			case AppUpdateType.kInstalling:
				MarketAppRegistry.setState(packageName, InstallState.Installing);
                break;
			default:
				break;
		}
	}
	
	@Override
	public final void onBlankSystemCommand(int command, int arg) {
		ensureThread();
		SbrcProtectedThread.handleBlankSystemCommand(command, arg);
	}
	
	@Override
	public final void onStartInputText(
			final int requestId, final int inputType, final int imeOptions,
			final String hint, final String text) {
		ensureThread();
		SbrcProtectedThread.handleStartInputText(requestId, inputType, imeOptions, hint, text);
	}
	
	@Override
	public final void onEndInputText(final int requestId) {
		ensureThread();
		SbrcProtectedThread.handleEndInputText(requestId);
	}
	
	/**
	 * Identifying and reconnecting count as connected, so onServerAvailable does not start a
	 * second connect during them.
	 */
	public final boolean isConnected() {
		ConnectionState connectionState = getConnectionState();
		boolean connected =
				connectionState == ConnectionState.kConnected
				|| connectionState == ConnectionState.kIdentifying ||
				connectionState == ConnectionState.kReconnecting;
		return connected;
	}
}
