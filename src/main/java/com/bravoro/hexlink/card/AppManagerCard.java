/*
 * Card that shows TV apps. It shows a grid of installed apps through AppGridController and a
 * GridView of recent apps, or a prompt to install the helper when the connected TV has neither.
 * Event-bus handlers run on the main thread. They rebuild the grid when devices change, refresh it
 * on removals at most once per 500 ms, and show a toast when a requested uninstall finishes.
 * Launching sends the app's launch action to the TV, records the app as recent and exits the card.
 * With no app or no device, it shows a failure toast and asks the controller to connect.
 */
package com.bravoro.hexlink.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.DevicesChangedMessage;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.plugin.PluginManager;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class AppManagerCard extends BaseCard {

	Activity activity;
	AppListAdapter appAdapter;
	private LayoutInflater inflater;
	private RelativeLayout connectPrompt;
	private ScrollView appsPanel;
	private GridView gridView;
	AppRegistry tvAppsManager;
	AppGridController gridController;
	/**
	 * Time in ms of the last removal-driven refresh; used to throttle AppRemovedEvent.
	 */
	private long lastRefreshTime = 0;
	/**
	 * The app the user asked to uninstall, until it has left the TV's list.
	 */
	String uninstalling = null;

	private AppGridController.AppGridListener gridListener = new AppGridController.AppGridListener(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_manager);

		super.onCreate(savedInstanceState);
		activity = this;
		inflater = LayoutInflater.from(this);
		tvAppsManager = AppRegistry.getInstance();
		Window curWindow = getWindow();
		// hide status bar
		curWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		connectPrompt = (RelativeLayout) findViewById(R.id.connect_prompt);
		appsPanel = (ScrollView) findViewById(R.id.apps_panel);
		GridLayout layout = (GridLayout) findViewById(R.id.stream_apps_grid);
		ArrayList<TvApp> apps = AppRegistry.getInstalledApps();
		gridController = new AppGridController(this, layout, apps);
		gridController.setGridListener(gridListener);
		gridController.setItemListener(new AppGridController.AppGridItemListener(this));
		gridController.refresh();
		gridView = (GridView) findViewById(R.id.device_apps_list);
		// The recent list is handed to the adapter by reference, so the adapter shows that same
		// list.
		ArrayList<TvApp> appList = (ArrayList) tvAppsManager.getRecentApps();
		appAdapter = new AppListAdapter(this, appList);
		gridView.setAdapter(appAdapter);
		gridView.setOnItemClickListener(new AppItemClickListener(this));

		AnalyticsReporter.sendEventWithLabel("ContentCard", "EnterCard", "MyTvApps");

		updateConnectionState();
	}

	/**
	 * Item 0 opens the app and item 1 uninstalls it; AppActionListener receives the chosen item
	 * along with the app.
	 */
	final void showAppOptions(TvApp app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(app.appName);
		builder.setItems(new String[]{activity.getString(R.string.app_open), activity.getString(R.string.app_uninstall)},
				new AppActionListener(this, app));
		builder.show();
	}

	final void launchApp(TvApp app) {
		if (app != null && HexlinkController.getInstance().getConnectedDevice() != null) {
			Toast.makeText(activity, activity.getString(R.string.launching_app) + app.appName, Toast.LENGTH_SHORT).show();
			HexlinkController.getInstance().handleInputEvent(app.launchAction);
			AnalyticsReporter.sendEvent("ContentMyTvApps", "LaunchApp");
			tvAppsManager.addRecentApp(app);
			exitCard();
		} else {
			// The app name is appended only when there is an app, so a null app gives just the
			// failure text.
			Toast.makeText(activity, activity.getString(R.string.launch_app_failed) + (app != null ? app.appName : ""), Toast.LENGTH_SHORT).show();
			HexlinkController.getInstance().ensureConnected(true);
		}
	}

	public final void ClickInstall(View view) {
		// Acts only when the install prompt is showing, no plugin session exists and a device is
		// connected. Calling updateConnectionState here also refreshes which panel is visible.
		if (!updateConnectionState() && !PluginManager.hasSession() && null != HexlinkController.getInstance().getConnectedDevice()) {
			// The helper is installed with the other missing TV plugins, one after another.
			PluginManager.rebuildSession();
			AnalyticsReporter.sendEvent("MigraionMiniService->TvHelper", "ClickInstallTvHelperInMiniService");
		}
	}

	/**
	 * Shows either the TvHelper install prompt or the app panel.
	 *
	 * \return false if the install prompt is shown or the device is not a TvDevice
	 */
	private final boolean updateConnectionState() {
		TvDevice device = HexlinkController.getInstance().getConnectedDevice();
		// With no device, both panels keep their current visibility and the method reports no
		// prompt.
		if (null == device) {
			return true;
		}
		if (device instanceof TvDevice) {
			TvDevice info = device;
			// Either a helper (the TV's SBRC service answered) or a non-empty app list is enough
			// to show the app panel.
			if (info.serverMetadata != null || AppRegistry.getInstalledCount() > 0) {
				connectPrompt.setVisibility(View.GONE);
				appsPanel.setVisibility(View.VISIBLE);
				return true;
			} else {
				connectPrompt.setVisibility(View.VISIBLE);
				appsPanel.setVisibility(View.GONE);
				Logger.info("appCard", "connect devices ip: " + info.address.getAddress().getHostAddress() + " service ver: " + info.serverMetadata);
				return false;
			}
		}
		return false;
	}

	@Override
	public final void onCardRefresh() {
		updateConnectionState();
		gridController.refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppRegistry.AppRemovedEvent event) {
		// Removals that arrive within 500 ms of a refresh are ignored. For example, with events at
		// 1000 ms and 1300 ms only the first refreshes, so the second removal shows only at a
		// later refresh.
		if (System.currentTimeMillis() - lastRefreshTime > 500) {
			gridController.refresh();
			lastRefreshTime = System.currentTimeMillis();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppStateChanged event) {
		Logger.debug("jsi", "onEventMainThread :" + event.packageName + " uninstalling:" + uninstalling);
		// A toast is shown only once the app the user uninstalled has left the TV's list.
		if (event.packageName.equals(uninstalling) && null == AppRegistry.findInstalledApp(uninstalling)) {
			uninstalling = null;
			Toast.makeText(this, R.string.uninstall_success_hint, Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DevicesChangedMessage event) {
		// Ignored while no device is connected; otherwise the recent list redraws and the grid
		// gets a fresh installed-app list.
		if (HexlinkController.getInstance().getConnectedDevice() != null) {
			appAdapter.notifyDataSetInvalidated();
			gridController.setApps(AppRegistry.getInstalledApps());
			gridController.refresh();
		}
	}

	/**
	 * Adapter for the recent-apps GridView; it reads the list it was given.
	 */
	public final class AppListAdapter extends BaseAdapter {
		private ArrayList<TvApp> items;
		private AppManagerCard owner;
		@Override
		public final Object getItem(final int position) {
			return getAppInfo(position);
		}

		public AppListAdapter(final Context context, final ArrayList<TvApp> apps) {
			owner = AppManagerCard.this;
			items = apps;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		public final TvApp getAppInfo(final int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return 0;
		}

		@Override
		public final View getView(final int position, View convertView, final ViewGroup parent) {
			// A row is inflated only when no recycled view is given; a recycled view still holds
			// an earlier app's name and icon, which the code below overwrites.
			if (null == convertView) {
				convertView = owner.inflater.inflate(R.layout.app_card_app_item, parent, false);
			}

			if (null == this.items) {
				return convertView;
			}
			// A position past the end asks the grid to redraw with the current count and returns
			// the row unfilled.
			if (position >= this.items.size()) {
				notifyDataSetChanged();
				return convertView;
			}

			TvApp item = this.items.get(position);

			if (null == item) {
				return convertView;
			}

			((TextView) convertView.findViewById(R.id.app_card_item_name)).setText(item.appName);

			ImageView iv = (ImageView) convertView.findViewById(R.id.app_card_item_icon);
			// Items show the launcher icon until their own icon has loaded.
			iv.setImageResource(R.drawable.ic_launcher);
			item.loadIcon(iv);

			return convertView;
		}

	}

}
