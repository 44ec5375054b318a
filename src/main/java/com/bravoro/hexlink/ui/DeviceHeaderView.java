/*
 * Drives the device header at the top of a dialog activity and switches it between three looks: no
 * Wi-Fi, a prompt to pick a device, and the name and icon of the connected device. refresh() and
 * the EventBus handlers only choose which of three Runnables to post to the UI thread. Each
 * Runnable sets the visibility and text of the same views and records its look in state. The
 * connected-device look falls back to the select prompt when nothing is connected, and the select
 * prompt falls back to no Wi-Fi while the network stays down. The instance unregisters from
 * EventBus when its own activity is destroyed.
 */
package com.bravoro.hexlink.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.DeviceFoundMessage;
import com.bravoro.hexlink.device.message.EmptyMessage;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.receiver.NetworkStateHolder;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceHeaderView {
    private final BaseDialogActivity activity;
    final TextView extraButton;
    final ImageView icon;
    final TextView nameText;
    final ImageView faqIcon;
    final TextView subtextView;
    final HexlinkController deviceManager = HexlinkController.getInstance();
    /**
     * Last look applied by one of the Runnables; only showSelectDeviceTask reads it, to decide
     * whether the no-Wi-Fi look must be kept.
     */
    private int state = DeviceHeaderState.STATE_SELECT_DEVICE;

    public DeviceHeaderView(final BaseDialogActivity activity) {
        this.activity = activity;
        extraButton = (TextView) activity.findViewById(R.id.device_extra_button1);
        this.icon = (ImageView) activity.findViewById(R.id.device_icon);
        nameText = (TextView) activity.findViewById(R.id.device_name);
        faqIcon = (ImageView) activity.findViewById(R.id.device_faq);
        faqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The icon acts only when fully opaque, so an icon dimmed through its alpha
                // ignores taps.
                if (v.getAlpha() == 1f) {
                    // Without a network the FAQ page could not load, so the tap opens the Wi-Fi
                    // settings instead.
                    if (HttpUtils.isNetworkConnected()) {
                        activity.openFaqPage("http://www.tvlink.example/faq_howtolink.html");
                        AnalyticsReporter.sendEventWithLabel("V2ChooseHelpToConnect", "ClickFaq", "fromQuestionIcon");
                    } else {
                        HttpUtils.openWifiSettings(activity);
                    }
                }
            }
        });
        subtextView = (TextView) activity.findViewById(R.id.device_subtext);
        // Paints the first look before registering, so the header is filled even if no event ever
        // arrives.
        refresh();

        // Paired with the lifecycle callback below; without that cleanup the bus would keep
        // delivering events to this view after its activity is gone.
        EventBus.getDefault().register(this);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity a) { }

            @Override
            public void onActivityResumed(Activity a) { }

            @Override
            public void onActivityPaused(Activity a) { }

            @Override
            public void onActivityStopped(Activity a) { }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback fires for every activity of the application, so only the owning
                // activity triggers cleanup; the callback also removes itself so it runs once.
                if (a == activity) {
                    EventBus.getDefault().unregister(DeviceHeaderView.this);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public final void refresh() {
        // With a network it tries the connected-device look, which itself falls back to the select
        // prompt when nothing is connected.
        if (HttpUtils.isNetworkConnected()) {
            showSelectedDevice();
        } else {
            showNoWifi();
        }
    }

    private void showNoWifi() {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so handlers on any thread may call these helpers.
        activity.runOnUiThread(showNoWifiTask);
    }

    private void showSelectDevice() {
        activity.runOnUiThread(showSelectDeviceTask);
    }

    private void showSelectedDevice() {
        activity.runOnUiThread(showSelectedDeviceTask);
    }

    @Subscribe
    public void onEvent(DeviceFoundMessage msg) {
        showSelectedDevice();
    }

    @Subscribe
    public void onEvent(SbrcOnConnectMessage msg) {
        showSelectedDevice();
    }

    /**
     * Drops the header back to the select prompt, or keeps the no-Wi-Fi look if that was shown and
     * the network is still down.
     */
    @Subscribe
    public void onEvent(EmptyMessage msg) {
        showSelectDevice();
    }

    @Subscribe
    public void onEvent(NetworkStateHolder state) {
        // A holder without a state is ignored, and any state other than CONNECTED or DISCONNECTED
        // leaves the header as it is.
        if (state.state != null) {
            switch (state.state) {
                case CONNECTED:
                    showSelectedDevice();
                    break;
                case DISCONNECTED:
                    showNoWifi();
                    break;
            }
        }
    }

    private final Runnable showNoWifiTask = new Runnable() {
        @Override
        public final void run() {
            icon.setVisibility(View.GONE);
            faqIcon.setVisibility(View.VISIBLE);
            extraButton.setVisibility(View.GONE);
            subtextView.setVisibility(View.GONE);
            nameText.setText(R.string.device_list_no_wifi);
            state = DeviceHeaderState.STATE_NO_WIFI;
        }
    };

    private final Runnable showSelectDeviceTask = new Runnable() {
        @Override
        public final void run() {
            // Example: the header shows no Wi-Fi and an EmptyMessage arrives while offline; this
            // branch keeps the no-Wi-Fi look instead of the prompt. Once the network is back, the
            // prompt is shown.
            if (state == DeviceHeaderState.STATE_NO_WIFI && !HttpUtils.isNetworkConnected()) {
                showNoWifi();
            } else {
                icon.setVisibility(View.GONE);
                faqIcon.setVisibility(View.VISIBLE);
                extraButton.setVisibility(View.GONE);
                subtextView.setVisibility(View.VISIBLE);
                nameText.setText(R.string.device_list_select_a_device);
                state = DeviceHeaderState.STATE_SELECT_DEVICE;
            }
        }
    };

    private final Runnable showSelectedDeviceTask = new Runnable() {
        @Override
        public final void run() {
            TvDevice device = deviceManager.getConnectedDevice();
            // With no connected device there is no name to show, so the select prompt and its own
            // no-Wi-Fi fallback are used.
            if (device == null) {
                showSelectDevice();
            } else {
                nameText.setText(device.name);
                icon.setImageResource(device.iconWhiteRes);
                icon.setVisibility(View.VISIBLE);
                faqIcon.setVisibility(View.GONE);
                extraButton.setVisibility(View.VISIBLE);
                subtextView.setVisibility(View.GONE);
                state = DeviceHeaderState.STATE_DEVICE_SELECTED;
            }
        }
    };

    /**
     * Groups the int codes for the header's three looks.
     */
    private static final class DeviceHeaderState {
        public static final int STATE_NO_WIFI = 1;
        public static final int STATE_SELECT_DEVICE = 2;
        public static final int STATE_DEVICE_SELECTED = 3;

        private static final int[] stateValues = new int[] {
                STATE_NO_WIFI,
                STATE_SELECT_DEVICE,
                STATE_DEVICE_SELECTED,
        };

        protected DeviceHeaderState() { }
    }
}
