/*
 * Keeps a fixed list of three plugin entries and builds install sessions from it. rebuildSession
 * looks up each entry's package in the market registry and keeps those not installed or installed
 * with a lower version code. It wraps them in a new SerialInstallSession held in a static field,
 * posts a completion event and asks the controller to install the next item. clearSession and
 * hasSession let callers drop the stored session or test for it.
 */
package com.bravoro.hexlink.plugin;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sbrc.TvApp;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class PluginManager {
    private static final ArrayList<PluginEntry> plugins = new ArrayList<>();

    static {
        plugins.add(new PluginEntry("bravoro.sbrc.services",
                R.string.plugin_tv_helper, R.string.plugin_tv_helper_info));
        plugins.add(new PluginEntry("bravoro.sbrc.player",
                R.string.plugin_video, R.string.plugin_video_info));
        plugins.add(new PluginEntry("bravoro.sbrc.ime",
                R.string.plugin_ime, R.string.plugin_ime_info));
    }

    private static SerialInstallSession installSession = null;

    public static ArrayList<PluginEntry> getPlugins() {
        return plugins;
    }

    /**
     * Create an install session with the plugins that are missing or outdated.
     */
    public static void rebuildSession() {
        ArrayList<MarketApp> apps = new ArrayList<>();
        for (PluginEntry plugin : plugins) {
            // A plugin with no market listing is skipped, so it never enters the session even when
            // it is not installed.
            MarketApp app = MarketAppRegistry.get(plugin.name);
            if (app == null) {
                continue;
            }

            AppRegistry.getInstance();
            TvApp installed = AppRegistry.findInstalledApp(plugin.name);

            if (installed != null) {
                // Only a strictly lower installed version is queued: installed 3 against market 3
                // is left out, while 2 against 3 is added.
                if (installed.version < app.versionCode) {
                    apps.add(app);
                }
            } else {
                apps.add(app);
            }
        }

        installSession = new SerialInstallSession(apps);
        EventBus.getDefault().post(new SerialInstallSession.InstallCompletedEvent());
        HexlinkController.getInstance().installNext(installSession);
    }

    public static void clearSession() {
        installSession = null;
    }

    public static boolean hasSession() {
        return installSession != null;
    }
}
