/*
 * Shows the connected TV's details in a dialog: Wi-Fi network, IP, icon, an editable name, an
 * upgrade button and a two-column list of plugins with install actions. onCreateDialog builds the
 * dialog once and caches it, and later calls only refresh the shown data. Plugin rows are the
 * shared PluginManager entries. refreshDeviceInfo and the install events set each entry's subtitle
 * and click listener in place, and the adapter then redraws the rows. EventBus events from install
 * sessions and app state changes update progress text and the upgrade button. While the dialog is
 * resumed, the host activity is taken off the bus, and it is put back on pause.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.plugin.PluginEntry;
import com.bravoro.hexlink.plugin.PluginManager;
import com.bravoro.hexlink.plugin.SerialInstallSession;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.widget.PressAlphaTouchListener;
import com.bravoro.hexlink.widget.WrapContentGridLayoutManager;

import bravoro.sbrc.client.InstallProgress;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Device info dialog.
 */
public class DeviceDetailFragment extends DialogFragment {

    /**
     * Host activity, captured in onCreateDialog; used for the input method service, UI-thread
     * posts and switching its own EventBus registration.
     */
    private Activity activity;

    private TextView ipText;
    private TextView activeButton;
    private RecyclerView customizeList;
    private EditText nameInput;
    private ImageView iconView;

    /**
     * Created on the first dialog build and reused afterwards; NotifyAdapterRunnable and
     * UserDefinedInstallListener reach it from outside the class to redraw rows.
     */
    DeviceInitAdapter adapter = null;

    private TextView networkText;

    /**
     * Cached dialog; when non-null, onCreateDialog returns it after a refresh instead of building
     * a new one.
     */
    private Dialog dialog = null;

    /**
     * Controller singleton; refreshDeviceInfo reads the connected device from it and
     * UserDefinedInstallListener uses it to start installs.
     */
    final HexlinkController deviceManager = HexlinkController.getInstance();

    /**
     * Replaced in onCreateDialog by a string resource; its %s receives the Wi-Fi SSID for the
     * network line.
     */
    private String deviceNameFormat = "%s";
    private final AppRegistry pluginManager = AppRegistry.getInstance();
    /**
     * Shared plugin list; the fragment changes each entry's subtitle and click listener in place,
     * and the adapter binds these same objects.
     */
    private final ArrayList<PluginEntry> deviceItems = PluginManager.getPlugins();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        activity = getActivity();
        // Registered before the cache check so a reused dialog also receives events; onResume
        // checks isRegistered so it does not register twice.
        EventBus.getDefault().register(this);

        // Reuse path: views and listeners from the first build stay as they are, and only the
        // text, icon and plugin rows are refreshed.
        if (dialog != null) {
            refreshDeviceInfo();
            return dialog;
        }

        deviceNameFormat = getResources().getString(R.string.device_info_wifi);

        Dialog d = new Dialog(getActivity());
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_device_detail);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        nameInput = (EditText) d.findViewById(R.id.dialog_device_tv_name);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action commits the name; other actions return false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String newName = String.valueOf(nameInput.getText());
                    // An empty name, or one equal to the device's current name, is not sent;
                    // otherwise the session's server name and the local device name are both
                    // updated and an analytics screen is logged.
                    if (!TextUtils.isEmpty(newName)) {
                        TvDevice device = HexlinkController.getInstance().getConnectedDevice();
                        if (device != null && !newName.equals(device.name)) {
                            HexlinkController.getSbrcClient().sbrcSession.setServerName(newName);
                            device.setName(newName);
                            AnalyticsReporter.sendScreen("V2ChangeDeviceName");
                        }
                    }

                    // The soft keyboard is toggled after Done whether or not the name changed.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    return true;
                }
                return false;
            }
        });

        View close = d.findViewById(R.id.dialog_device_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing commits a changed, non-empty name by the same rules as Done, so an edit
                // the user never confirmed is still saved.
                String newName = String.valueOf(nameInput.getText());
                if (!TextUtils.isEmpty(newName)) {
                    TvDevice device = HexlinkController.getInstance().getConnectedDevice();
                    if (device != null && !newName.equals(device.name)) {
                        HexlinkController.getSbrcClient().sbrcSession.setServerName(newName);
                        device.setName(newName);
                        AnalyticsReporter.sendScreen("V2ChangeDeviceName");
                    }
                }
                dismiss();
            }
        });
        close.setOnTouchListener(new PressAlphaTouchListener());

        // The adapter outlives a single dialog build and stays bound to the same shared plugin
        // list.
        if (adapter == null) {
            adapter = new DeviceInitAdapter(getActivity(), deviceItems);
        }

        customizeList = (RecyclerView) d.findViewById(R.id.dialog_device_customize_layout);
        customizeList.setHasFixedSize(false);
        customizeList.setNestedScrollingEnabled(false);
        customizeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WrapContentGridLayoutManager manager = new WrapContentGridLayoutManager(activity, 2);
        manager.wrapContentEnabled = false;
        customizeList.setLayoutManager(manager);
        customizeList.setAdapter(adapter);

        // Disable native dynamic animation: each holder is reported finished at once, so it can be
        // recycled.
        customizeList.setItemAnimator(new RecyclerView.ItemAnimator() {

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo,
                    ItemHolderInfo info) {
                // Each animate call finishes its holder at once and returns false, so RecyclerView
                // never asks for runPendingAnimations, which is why the run and end methods can
                // stay empty.
                dispatchAnimationFinished(viewHolder);
                return false;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                    ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
                dispatchAnimationFinished(oldHolder);
                // When the change keeps the same holder, it is finished only once.
                if (newHolder != oldHolder) dispatchAnimationFinished(newHolder);
                return false;
            }

            @Override
            public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo,
                    ItemHolderInfo info) {
                dispatchAnimationFinished(viewHolder);
                return false;
            }

            @Override
            public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo,
                    ItemHolderInfo info) {
                dispatchAnimationFinished(viewHolder);
                return false;
            }

            @Override
            public void runPendingAnimations() {

            }

            @Override
            public void endAnimations() {

            }

            @Override
            public void endAnimation(RecyclerView.ViewHolder holder) {

            }
        });

        // Cached here so any later onCreateDialog takes the reuse path.
        dialog = d;

        ipText = (TextView) d.findViewById(R.id.dialog_device_current_ip);
        networkText = (TextView) d.findViewById(R.id.dialog_device_current_network);
        iconView = (ImageView) d.findViewById(R.id.dialog_device_tv_icon);
        nameInput = (EditText) d.findViewById(R.id.dialog_device_tv_name);
        activeButton = (TextView) d.findViewById(R.id.dialog_device_active_button);
        // The button's label follows PluginManager.hasSession through updateUpgradeButton; the
        // listener starts a session only when none exists.
        activeButton.setOnClickListener(new OptimizeClickListener(this));

        // Must follow the view lookups above, since it writes straight into these views.
        refreshDeviceInfo();

        return d;
    }

    @Override
    public void onDestroyView() {

        // Guarded because onStop may already have unregistered this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    /**
     * Picks the label from whether an install session exists and posts the change to the button,
     * so callers on a background event thread do not touch the view directly.
     */
    private void updateUpgradeButton() {
        final int label;
        if (PluginManager.hasSession()) {
            label = R.string.device_list_upgrading;
        } else {
            label = R.string.device_list_one_click_upgrade;
        }

        activeButton.post(new Runnable() {

            @Override
            public void run() {

                activeButton.setText(label);
            }
        });
    }

    /**
     * Rewrites the network line. When a device is connected, it also rewrites the IP, name, icon
     * and each plugin row's state; with no connected device, the earlier device fields and rows
     * are left unchanged.
     */
    private void refreshDeviceInfo() {

        updateUpgradeButton();

        String network = HttpUtils.getWifiSsid();
        // For example, a format of "Wi-Fi: %s" with SSID "Home" gives "Wi-Fi: Home".
        String fine = String.format(deviceNameFormat, network);
        networkText.setText(fine);
        
        TvDevice connectedDevice = this.deviceManager.getConnectedDevice();
        if(connectedDevice != null) {
            String arg = connectedDevice.address.getHostString();
            this.ipText.setText(arg);
            String deviceName = connectedDevice.name;
            this.nameInput.setText(deviceName);
            // Places the cursor after the last character so typing extends the name.
            this.nameInput.setSelection(this.nameInput.getText().length());
            this.iconView.setImageResource(connectedDevice.iconRes);

            // Update UI by data model
            for (PluginEntry item : deviceItems) {

                // Installed apps get the installed label and no action. Apps known to
                // MarketAppRegistry get an install label and an install listener. All others get
                // an empty subtitle and no action.
                if (AppRegistry.findInstalledApp(item.name) != null) {
                    item.subtitle = this.getString(R.string.plugin_installed);
                    item.clickListener = null;
                } else {
                    MarketApp app = MarketAppRegistry.get(item.name);
                    if (app != null) {
                        item.subtitle = this.getString(R.string.install);
                        item.clickListener = new UserDefinedInstallListener(this, app, item);
                    } else {
                        item.subtitle = "";
                        item.clickListener = null;
                    }
                }
            }

            // Posted so the full redraw runs on the list's UI thread after every entry has been
            // updated.
            customizeList.post(new NotifyAdapterRunnable(this));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // A fragment already added under the same tag stops a second copy from being shown.
        if (manager.findFragmentByTag(tag) != null) {
            return; // Fragment is already created.
        }

        super.show(manager, tag);
    }

    private boolean isActivityRegistered() {
        return EventBus.getDefault().isRegistered(activity);
    }

    @Override
    public void onResume() {

        super.onResume();

        // onStop unregisters this fragment, and a return from stop does not run onCreateDialog
        // again, so registration is restored here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The host activity stops receiving events while this dialog is resumed.
        if (isActivityRegistered()) {
            EventBus.getDefault().unregister(activity);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Puts the activity back on the bus when the dialog pauses; the check avoids a second
        // registration.
        if (!isActivityRegistered()) {
            EventBus.getDefault().register(activity);
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Binds each shared PluginEntry to a row: title and detail from resources, action text from
     * the entry's subtitle, and the entry's click listener or none.
     */
    final class DeviceInitAdapter extends RecyclerView.Adapter {

        private final ArrayList<PluginEntry> items;
        private final LayoutInflater inflater;

        DeviceInitAdapter(Activity activity, ArrayList<PluginEntry> items) {

            this.items = items;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public DeviceInitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = inflater.inflate(R.layout.item_device_detail_initialize, parent, false);
            return new DeviceInitViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            DeviceInitViewHolder holder = (DeviceInitViewHolder) viewHolder;
            final PluginEntry entry = items.get(position);

            holder.titleView.setText(entry.titleRes);
            holder.detailView.setText(entry.infoRes);
            holder.actionView.setText(entry.subtitle);

            // The listener is set or cleared on every bind because holders are recycled; otherwise
            // a listener from another row could stay attached.
            if (entry.clickListener != null) {
                holder.actionView.setOnClickListener(entry.clickListener);
            } else {
                holder.actionView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {

            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        public final class DeviceInitViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final TextView detailView;
            final TextView actionView;

            public DeviceInitViewHolder(View v) {
                super(v);

                titleView = (TextView) v.findViewById(R.id.item_initialize_title);
                detailView = (TextView) v.findViewById(R.id.item_initialize_detail);
                actionView = (TextView) v.findViewById(R.id.item_initialize_action);
            }
        }
    }

    /**
     * Writes a percentage into the subtitle of the first row whose name matches the package and
     * redraws only that row on the UI thread; unknown packages, missing progress and finished
     * installs leave the rows unchanged.
     */
    private void updateInstallProgress(String packageName) {

        MarketApp app = MarketAppRegistry.get(packageName);
        if (app == null) {
            return;
        }

        for (int i = 0; i < deviceItems.size(); i++) {
            PluginEntry item = deviceItems.get(i);
            if (item.name.equals(packageName)) {
                String template = getString(R.string.plugin_install_progressing);

                InstallProgressWrapper progress = app.installProgress;
                // continue moves on to later rows, so this row keeps its current subtitle.
                if (progress == null || progress.status == InstallProgress.Status.kFinished) {
                    continue;
                }

                // For example, 30000 of 120000 bytes gives 30000 * 100 / 120000 = 25, and the cast
                // truncates, so 99.9 shows as 99. A totalSize of 0 makes the float result infinite
                // or NaN, which the cast turns into Integer.MAX_VALUE or 0.
                int percent = (int) (progress.downloaded * 100.0F / progress.totalSize);
                item.subtitle = String.format(template, percent);

                final int position = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.notifyItemChanged(position);
                    }
                });
                // Stops after the first matching row.
                return;
            }
        }
    }

    /**
     * Uses the default threading mode, so it runs on the posting thread; both helpers therefore
     * post their view updates.
     */
    @Subscribe
    public void onEvent(SerialInstallSession.SessionItem event) {

        updateUpgradeButton();
        updateInstallProgress(event.name);
    }

    /**
     * Runs on the main thread, so the view is set directly: the session end resets the button
     * label and shows a finished toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SerialInstallSession.SessionMarker event) {

        activeButton.setText(R.string.device_list_one_click_upgrade);
        Toast.makeText(activity, R.string.device_list_upgraded, Toast.LENGTH_SHORT).show();
    }

    /**
     * First refreshes any progress text. If the package now shows as installed, it marks every
     * matching row installed and removes its action, since this loop does not stop at the first
     * match.
     */
    @Subscribe
    public void onEvent(AppStateChanged event) {

        updateInstallProgress(event.packageName);

        if (AppRegistry.findInstalledApp(event.packageName) != null) {
            for (int i = 0; i < deviceItems.size(); i++) {
                PluginEntry item = deviceItems.get(i);
                if (item.name.equals(event.packageName)) {
                    item.subtitle = getString(R.string.plugin_installed);
                    item.clickListener = null;

                    // The index is copied to a final local for the runnable, so only that row is
                    // redrawn.
                    final int position = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            adapter.notifyItemChanged(position);
                        }
                    });
                }
            }
        }
    }
}
