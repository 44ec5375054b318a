/*
 * Process-wide static map from package name to MarketApp, filled by MarketCategory.addApp; a later
 * put with the same package replaces the earlier entry. setState looks up an app and changes its
 * state, and returns false when the package is unknown.
 */
package com.bravoro.hexlink.market.model;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.installer.Installer;

/**
 * 用于跟踪各软件安装进度
 */
public final class MarketAppRegistry {

    private static final HashMap<String, MarketApp> apps = new HashMap<String, MarketApp>();
    private static final InstallState defaultState = InstallState.NoInstalled;
    private static Installer installer = null;

    public static final MarketApp get(String packageName) {
        return apps.get(packageName);
    }

    public static final void put(MarketApp app) {
        synchronized (MarketAppRegistry.apps) {
            MarketAppRegistry.apps.put(app.packageName, app);
        }
    }

    public static final boolean setState(String packageName, InstallState state) {
        MarketApp app = MarketAppRegistry.get(packageName);
        if (app != null) {
            app.setState(state);
            // app.setState has already posted one AppStateChanged, so subscribers receive this
            // package twice per call.
            EventBus.getDefault().post(new AppStateChanged(packageName));
            return true;
        } else {
            return false;
        }
    }
}
