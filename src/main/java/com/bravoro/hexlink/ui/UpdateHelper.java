package com.bravoro.hexlink.ui;

import android.view.View;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.ControlActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sbrc.TvApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the control screen's hint line while the TV helper on the TV is older than the one the
 * store offers. It checks again each time the TV's app list has been rebuilt.
 */
public class UpdateHelper {
    private final TextView hintText;

    public UpdateHelper(ControlActivity activity) {
        hintText = (TextView) activity.findViewById(R.id.hint_control_text);
        refresh();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppRegistry.AppRemovedEvent event) {
        refresh();
    }

    private void refresh() {
        TvApp installed = AppRegistry.findInstalledApp("bravoro.sbrc.services");
        MarketApp offered = MarketAppRegistry.get("bravoro.sbrc.services");
        if (installed != null && offered != null && installed.version < offered.versionCode) {
            hintText.setText(R.string.helper_update_available);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }
}
