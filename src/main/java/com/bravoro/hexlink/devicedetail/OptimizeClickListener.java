/*
 * Upgrade-button handler: it logs an analytics event on every click, then starts a plugin session
 * only when PluginManager reports none.
 */
package com.bravoro.hexlink.devicedetail;

import android.view.View;

import com.bravoro.hexlink.plugin.PluginManager;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

final class OptimizeClickListener implements View.OnClickListener {
    final DeviceDetailFragment fragment;

    OptimizeClickListener(DeviceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Start the one-click upgrade unless one is already running.
        AnalyticsReporter.sendEvent("V2ClickOptimize", "InDeviceDetail");

        // Clicks during a running upgrade are logged but leave the session alone.
        if (!PluginManager.hasSession()) {
            PluginManager.rebuildSession();
        }
    }
}
