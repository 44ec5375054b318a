/*
 * Install action for one plugin row: it logs the package name, asks the fragment's controller to
 * install the market item, then clears the row's action and redraws the list.
 */
package com.bravoro.hexlink.devicedetail;

import android.view.View;

import com.bravoro.hexlink.market.model.MarketItem;
import com.bravoro.hexlink.plugin.PluginEntry;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

final class UserDefinedInstallListener implements View.OnClickListener {
    final DeviceDetailFragment fragment;
    final MarketItem item;
    final PluginEntry entry;

    UserDefinedInstallListener(DeviceDetailFragment fragment, MarketItem item, PluginEntry entry) {
        this.fragment = fragment;
        this.item = item;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {

        AnalyticsReporter.sendEvent("V2ClickOptimizeByUserDefined",
                item.getPackageName());

        fragment.deviceManager.installApp(item, null);

        // Cleared before the redraw, so the rebound row gets a null listener and cannot start a
        // second install.
        entry.clickListener = null;
        fragment.adapter.notifyDataSetChanged();
    }
}
