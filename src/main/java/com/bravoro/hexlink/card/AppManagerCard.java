package com.bravoro.hexlink.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.bravoro.hexlink.AppGlobals;
import com.bravoro.hexlink.AppHelper;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.TvAppsManager;
import com.bravoro.hexlink.device.AppInfo2;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.event.AppOperationEvent;
import com.bravoro.hexlink.event.DeviceListEvent;
import com.bravoro.hexlink.event.DeviceRefreshEvent;
import com.bravoro.hexlink.log.Logger2;
import com.bravoro.hexlink.task.TvHelperInstallTask;

import java.util.ArrayList;

/**
 * Card showing the device's apps in a grid and recently launched apps in a list. It shows an
 * install prompt instead while the TV side has neither a helper nor any apps.
 */
public class AppManagerCard extends BaseCard {

	Activity activity;
	AppListAdapter appAdapter;
	private LayoutInflater inflater;
	private RelativeLayout connectPrompt;
	private ScrollView appsPanel;
	private GridView gridView;
	TvAppsManager tvAppsManager;
	AppGridController gridController;
	private long lastRefreshTime = 0;

	private AppGridController.AppGridListener gridListener = new AppGridController.AppGridListener(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The window feature and content view are set before super.onCreate, and the feature must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_manager);

		super.onCreate(savedInstanceState);
		activity = this;
		inflater = LayoutInflater.from(this);
		tvAppsManager = TvAppsManager.getInstance();
		Window curWindow = getWindow();
		// hide status bar
		curWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		connectPrompt = (RelativeLayout) findViewById(R.id.connect_prompt);
		appsPanel = (ScrollView) findViewById(R.id.apps_panel);
		GridLayout layout = (GridLayout) findViewById(R.id.stream_apps_grid);
		// AppGlobals.device is dereferenced here, so a device must be set before this card is
		// created.
		ArrayList<AppInfo2> apps = AppGlobals.device.getApps();
		gridController = new AppGridController(this, layout, apps);
		gridController.setGridListener(gridListener);
		gridController.setItemListener(new AppGridController.AppGridItemListener(this));
		gridController.refresh();
		gridView = (GridView) findViewById(R.id.device_apps_list);
		ArrayList<AppInfo2> appList = tvAppsManager.getRecentApps();
		appAdapter = new AppListAdapter(this, appList);
		gridView.setAdapter(appAdapter);
		gridView.setOnItemClickListener(new AppItemClickListener(this));

		AppGlobals.tracker.trackEvent("ContentCard", "EnterCard", "MyTvApps");

		updateConnectionState();
	}

	final void showAppOptions(AppInfo2 app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(app.name);
		// The listener receives the clicked index, so this array order defines index 0 as open and
		// 1 as uninstall.
		builder.setItems(new String[]{activity.getString(R.string.app_open), activity.getString(R.string.app_uninstall)},
				new AppActionListener(this, app));
		builder.show();
	}

	final void launchApp(AppInfo2 app) {
		if (app != null && AppGlobals.device != null) {
			Toast.makeText(activity, activity.getString(R.string.launching_app) + app.name, Toast.LENGTH_SHORT).show();
			AppHelper.getController().launchApp(app.packageName, 20000L);
			AppGlobals.tracker.trackEvent("ContentMyTvApps", "LaunchApp");
			tvAppsManager.addRecentApp(app);
			exitCard();
		} else {
			Toast.makeText(activity, activity.getString(R.string.launch_app_failed) + app.name, Toast.LENGTH_SHORT).show();
			AppHelper.getController().reconnect();
		}
	}

	public final void ClickInstall(View view) {
		// Installs only while the prompt is shown, no install is already running, and a device
		// exists.
		if (!updateConnectionState() && !AppGlobals.tvHelperInstalling && null != AppGlobals.device) {
			// InetAddress.toString puts a slash before the literal address, and removing it leaves
			// the bare address.
			String ip = AppGlobals.device.socketAddress.getAddress().toString().replace("/", "");
			TvHelperInstallTask task = new TvHelperInstallTask(this, ip);
			task.execute();
			AppGlobals.tracker.trackEvent("MigraionMiniService->TvHelper", "ClickInstallTvHelperInMiniService");
		}
	}

	/**
	 * Shows either the TvHelper install prompt or the app panel.
	 *
	 * \return false if the install prompt is shown or the device is not a TvDevice
	 */
	private final boolean updateConnectionState() {
		// With no device this returns true, so ClickInstall does nothing and both views keep their
		// current visibility.
		if (null == AppGlobals.device) {
			return true;
		}
		if (AppGlobals.device instanceof TvDevice) {
			TvDevice info = (TvDevice) AppGlobals.device;
			// Either a helper or a non-empty app list is enough to show the app panel.
			if (info.hasTvHelper() || info.getApps().size() > 0) {
				connectPrompt.setVisibility(View.GONE);
				appsPanel.setVisibility(View.VISIBLE);
				return true;
			} else {
				connectPrompt.setVisibility(View.VISIBLE);
				appsPanel.setVisibility(View.GONE);
				Logger2.info("appCard", "connect devices ip: " + info.getIp() + " service ver: " + info.serviceVersion);
				return false;
			}
		}
		return false;
	}

	@Override
	public final void onCardRefresh() {
		updateConnectionState();
		// Rebuilds the grid only when the manager asks for it, then marks the order as applied.
		boolean needOrder = TvAppsManager.getInstance().needsReorder();
		if (needOrder) {
			gridController.refresh();
			TvAppsManager.getInstance().markOrdered(true);
		}
	}

	public void onEventMainThread(DeviceRefreshEvent event) {
		// At most one refresh per 500 ms. Events arriving in between are dropped, not deferred.
		if (System.currentTimeMillis() - lastRefreshTime > 500) {
			gridController.refresh();
			lastRefreshTime = System.currentTimeMillis();
		}
	}

	public void onEventMainThread(AppOperationEvent event) {
		Logger2.debug("jsi", "onEventMainThread :" + event.type + " result:" + event.result);
		// A toast is shown only for an uninstall whose result is 0.
		if (event.type == AppOperationEvent.AppOperationType.Uninstall && 0 == event.result) {
			Toast.makeText(this, R.string.uninstall_success_hint, Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(DeviceListEvent event) {
		if (AppGlobals.device != null) {
			// The list view is rebound and the grid gets the device's current app list.
			appAdapter.notifyDataSetInvalidated();
			gridController.setApps(AppGlobals.device.getApps());
			gridController.refresh();
		}
	}

	/**
	 * Holds the list passed in by reference, so changes to it appear after a notify.
	 */
	public final class AppListAdapter extends BaseAdapter {
		private ArrayList<AppInfo2> items;
		private AppManagerCard owner;
		@Override
		public final Object getItem(final int position) {
			return getAppInfo(position);
		}

		public AppListAdapter(final Context context, final ArrayList<AppInfo2> apps) {
			owner = AppManagerCard.this;
			items = apps;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		public final AppInfo2 getAppInfo(final int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			// Every item id is 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public final View getView(final int position, View convertView, final ViewGroup parent) {
			if (null == convertView) {
				convertView = owner.inflater.inflate(R.layout.app_card_app_item, parent, false);
			}

			if (null == this.items) {
				return convertView;
			}
			// The list shrank since the count was read. This asks for a re-query and returns the
			// view unbound.
			if (position >= this.items.size()) {
				notifyDataSetChanged();
				return convertView;
			}

			AppInfo2 item = this.items.get(position);

			if (null == item) {
				return convertView;
			}

			((TextView) convertView.findViewById(R.id.app_card_item_name)).setText(item.name);

			ImageView iv = (ImageView) convertView.findViewById(R.id.app_card_item_icon);
			Bitmap icon = item.getIcon();
			if (null != icon) {
				iv.setImageBitmap(icon);
			} else {
				// Items without an icon show the launcher icon.
				iv.setImageResource(R.drawable.ic_launcher);
			}

			return convertView;
		}

	}

}
