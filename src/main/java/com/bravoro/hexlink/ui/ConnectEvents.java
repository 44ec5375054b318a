package com.bravoro.hexlink.ui;

import android.support.design.widget.AppBarLayout;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Slides MainActivity's header (the app bar with the device list) open and shut. offset is how far
 * the header is collapsed: 0 when fully open, maxOffset when fully collapsed.
 */
public class ConnectEvents implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Asks for the device list to be shown, so that the user can pick a TV to connect to.
     */
    public static class StartConnectEvent {
        public final boolean animate;

        public StartConnectEvent(boolean animate) {
            this.animate = animate;
        }
    }

    private final AppBarLayout appBar;
    public float offset = 0.0f;
    public final float maxOffset = 1.0f;

    public ConnectEvents(MainActivity activity) {
        appBar = (AppBarLayout) activity.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        offset = range == 0 ? 0.0f : maxOffset * -verticalOffset / range;
    }

    public final void expand(boolean animate) {
        appBar.setExpanded(true, animate);
    }

    public final void collapse() {
        appBar.setExpanded(false, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartConnectEvent event) {
        expand(event.animate);
    }
}
