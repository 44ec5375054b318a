/*
 * Shows the devices found on the local network as a horizontal list with an info line, and lets
 * the user connect to a device or start a new scan. The adapter reads the list held by the device
 * finder directly, and every event received here ends in notifyDataSetChanged on the UI thread.
 * Those events are list changes, network changes, found or connected devices, state changes and
 * disconnects. An entry with brand -2 is the refresh item. Tapping it starts a scan, limited by a
 * shared 4000 ms cool-down, and gives it a scanning look until a delayed task clears that look.
 */
package com.bravoro.hexlink.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.DeviceFoundMessage;
import com.bravoro.hexlink.device.message.DevicesChangedMessage;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.receiver.NetworkStateHolder;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListController {
    final Activity activity;
    final Resources resources;
    final RecyclerView deviceList;
    final DeviceAdapter adapter;
    final TextView infoText;
    /**
     * Theme color resolved from primaryDarkColor; it is the default title color of every item, and
     * the refresh item overrides it with light gray while searching.
     */
    private int accentColor;
    private String scanningText;

    /**
     * The same list instance the device finder holds, so changes made there show up here once the
     * adapter is notified.
     */
    final List<TvDevice> devices = HexlinkController.getInstance().getDeviceFinder().getDevices();

    /**
     * 更新提示
     */
    private final Runnable updateInfoTask = new Runnable() {
        @Override
        public final void run() {
            if (!HttpUtils.isNetworkConnected()) {
                infoText.setText(R.string.device_list_searching_no_wifi);
            } else {
                // The count shown is one less than the adapter's item count; for example, 5 items
                // report 4 next to the Wi-Fi name.
                int deviceCount = adapter.getItemCount() - 1;
                String wifiSsid = HttpUtils.getWifiSsid();
                infoText.setText(resources.getString(R.string.device_list_found, wifiSsid, deviceCount));
            }
        }
    };

    public DeviceListController(Activity activity) {
        this.activity = activity;
        resources = activity.getResources();
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a reference to a color resource is followed and data ends up
        // holding the color value itself.
        this.activity.getTheme().resolveAttribute(R.attr.primaryDarkColor ,typedValue, true);
        accentColor = typedValue.data;

        scanningText = resources.getString(R.string.device_list_scanning_devices);

        deviceList = (RecyclerView) activity.findViewById(R.id.device_list);
        deviceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the list, the parent may not take over the gesture, so
                // horizontal swipes scroll the list; ACTION_UP gives interception back. Returning
                // false lets the RecyclerView still handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        deviceList.setHasFixedSize(false);
        deviceList.setNestedScrollingEnabled(false);
        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new DeviceAdapter(devices);
        deviceList.setAdapter(adapter);
        infoText = (TextView) activity.findViewById(R.id.device_list_info);
        updateInfo();
        EventBus.getDefault().register(this);
    }

    public final void updateInfo() {
        // post queues the task on the view's message queue, so any thread may call this and the
        // text is always set on the UI thread.
        infoText.post(updateInfoTask);
    }

    private void refreshDeviceList() {
        // Handlers without a thread mode run on the posting thread, which may not be the UI
        // thread, so the notify is moved there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    deviceList.scrollBy(0, 0);
                }
            }
        });
    }

    /**
     * A list change alters the count in the info line as well as the items, so both are redrawn.
     */
    @Subscribe
    public void onEvent(DevicesChangedMessage msg) {
        updateInfo();
        refreshDeviceList();
    }

    @Subscribe
    public void onEvent(NetworkStateHolder state) {
        // Holders without a state are ignored; any non-null state redraws both, since the info
        // text depends on the network.
        if (state.state != null) {
            updateInfo();
            refreshDeviceList();
        }
    }

    /**
     * These handlers already run on the main thread, where runOnUiThread inside refreshDeviceList
     * runs the redraw at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFoundMessage msg) {
        refreshDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SbrcOnConnectMessage msg) {
        refreshDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TvDevice.StateChanged event) {
        refreshDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisconnectMessage msg) {
        refreshDeviceList();
    }

    /**
     * Static, so all controllers in the process share one cool-down, and a newly created
     * controller still honors a recent scan.
     */
    private static long lastRefreshTime = 0;

    private final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        private final LayoutInflater inflater;
        final List<TvDevice> devices;
        /**
         * One flag for the whole adapter. It changes only how the brand -2 item is drawn, is set
         * by a tap and is cleared by resetSearchTask.
         */
        boolean searching = false;

        final DeviceListController outerController() { return DeviceListController.this; }

        public final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View itemView;
            public final ImageView icon;
            public final TextView titleText;
            public final ImageView stateIndicator;

            public DeviceViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                icon = (ImageView) itemView.findViewById(R.id.item_device_icon);
                titleText = (TextView) itemView.findViewById(R.id.item_device_text);
                stateIndicator = (ImageView) itemView.findViewById(R.id.item_device_state_indicator);

                this.itemView.setOnClickListener(this);
            }

            public final void bind(TvDevice device) {
                String title = device.name;
                int color = accentColor;
                int iconId;
                // Each known brand code maps to its own drawable; any other code falls back to the
                // unknown-device icon.
                switch (device.brand) {
                    case 304:
                        iconId = R.drawable.device_tv_tcl;
                        break;
                    case 6:
                        iconId = R.drawable.device_box_tmall;
                        break;
                    case 2:
                        iconId = R.drawable.device_tv_obbetia;
                        break;
                    case 7:
                        iconId = R.drawable.device_box_mi;
                        break;
                    case -2:
                        // the refresh entry of the list
                        if (searching) {
                            // While searching, the refresh item shows the scanning text in light
                            // gray with the searching icon; otherwise it keeps its own name and
                            // the accent color.
                            title = scanningText;
                            color = Color.LTGRAY;
                            iconId = R.drawable.device_searching;
                        } else {
                            iconId = R.drawable.device_refresh;
                        }
                        break;
                    default:
                        iconId = R.drawable.device_tv_unknow;
                }

                titleText.setText(title);
                titleText.setTextColor(color);
                // loads the icon resource through Glide
                RequestManager requestManager = Glide.with(outerController().activity);
                // dontAnimate drops Glide's transition, so each rebind after a notify swaps the
                // icon without animation.
                requestManager.load(Integer.valueOf(iconId)).dontAnimate().into(icon);

                TvDevice connectedDevice = HexlinkController.getInstance().getConnectedDevice();
                // Only the item whose address matches the connected device's address gets a state
                // indicator; every other item hides it.
                if (connectedDevice != null && connectedDevice.address.getAddress().equals(device.address.getAddress())) {
                    // Level 0 marks CONNECTED, level 1 marks BUSY and SBRC_CONNECTED, and
                    // DISCONNECTING hides the indicator; any other state leaves its visibility and
                    // level as they were.
                    switch (connectedDevice.state) {
                        case TvConnectionState.CONNECTED:
                            stateIndicator.setVisibility(View.VISIBLE);
                            stateIndicator.setImageLevel(0);
                            break;
                        case TvConnectionState.BUSY:
                        case TvConnectionState.SBRC_CONNECTED:
                            stateIndicator.setVisibility(View.VISIBLE);
                            stateIndicator.setImageLevel(1);
                            break;
                        case TvConnectionState.DISCONNECTING:
                            stateIndicator.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    stateIndicator.setVisibility(View.GONE);
                }
            }

            private final Runnable resetSearchTask = new Runnable() {
                @Override
                public final void run() {
                    // Runs 4000 ms after a scan starts; clearing the flag and notifying redraws
                    // the refresh item with its normal look.
                    searching = false;
                    int pos = getAdapterPosition();
                    // A stale position, such as -1 after the holder left the list, skips the
                    // direct rebind, but the full notify still runs.
                    if (pos >= 0 && pos < devices.size()) {
                        TvDevice device = devices.get(pos);
                        bind(device);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            };

            @Override
            public final void onClick(View v) {
                int pos = getAdapterPosition();
                // getAdapterPosition can be -1 or past the end while the list changes, so such
                // taps only log and redraw.
                if (pos >= 0 && pos < devices.size()) {
                    TvDevice device = devices.get(pos);
                    switch (device.brand) {
                        case -2:
                            if (!HttpUtils.isNetworkConnected()) {
                                Toast.makeText(activity, R.string.device_list_no_wifi, Toast.LENGTH_SHORT).show();
                            } else {
                                long now = System.currentTimeMillis();
                                // Example: a scan at t=10000 ms stores that time; a tap at 13000
                                // is only 3000 ms later and is skipped, while a tap at 14000 is
                                // exactly 4000 ms later and scans again.
                                if (now - lastRefreshTime < 4000) {
                                    AnalyticsReporter.sendEvent("V2ClickRefreshDevice", "Skip:ColdDown");
                                } else {
                                    searching = true;
                                    // Uses the same 4000 ms as the cool-down, so the scanning look
                                    // lasts until another tap can start a scan.
                                    deviceList.postDelayed(resetSearchTask, 4000);
                                    lastRefreshTime = System.currentTimeMillis();

                                    HexlinkController.getInstance().getDeviceFinder().refresh();
                                    HexlinkController.getInstance().scanServers();

                                    String wifi = HttpUtils.getWifiSsid();
                                    String info = resources.getString(R.string.device_list_searching_devices, wifi);
                                    Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                    AnalyticsReporter.sendEvent("V2ClickRefreshDevice", "StartScan");
                                }
                            }
                            break;
                        default:
                            // Any other item is a device; connecting is left to the controller,
                            // whose events then redraw the list.
                            HexlinkController.getInstance().connectDevice(device);
                            break;
                    }
                } else {
                    Logger.debug("click on an invalid item:" + pos + " size=" + getItemCount());
                    notifyDataSetChanged();
                }
            }
        }

        public DeviceAdapter(List<TvDevice> devices) {
            inflater = LayoutInflater.from(activity);
            this.devices = devices;
        }

        @Override
        public final DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(inflater.inflate(R.layout.item_device, parent, false));
        }

        @Override
        public final void onBindViewHolder(DeviceViewHolder holder, int position) {
            TvDevice device = devices.get(position);
            // A null entry is logged, and the holder keeps whatever it was last bound to.
            if (device == null) {
                Logger.error("onBindViewHolder get a null object!" + position + "/" + devices.size());
                return;
            }
            holder.bind(device);
        }

        @Override
        public final long getItemId(int position) {
            // The id is the device's hashCode, or 0 when there is no list.
            return devices == null ? 0 : devices.get(position).hashCode();
        }

        @Override
        public final int getItemCount() {
            return devices == null ? 0 : devices.size();
        }
    }
}
