/*
 * Keeps two process-wide lists: the most recently opened apps, newest first and capped at four,
 * and the apps installed on the TV. Both lists are shared through static getters, so callers see
 * the live lists rather than copies. addRecentApp and removeApp change each list under that list's
 * own lock and post EventBus events so that preview pages and listeners can refresh. The
 * install-state checks look up the installed TvApp by package name and compare its version with a
 * market entry's versionCode.
 */
package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewManager;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sbrc.TvApp;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public final class AppRegistry {
    private static final AppRegistry instance = new AppRegistry();
    /**
     * The initial capacity of 4 matches the cap that addRecentApp enforces. Readers cast each
     * entry to TvApp, so only TvApp instances may be stored here.
     */
    public static final ArrayList<PreviewEntry> recentApps = new ArrayList<>(4);
    public static final ArrayList<TvApp> installedApps = new ArrayList<>();

    private AppRegistry() {
    }

    public static final AppRegistry getInstance() {
        return instance;
    }

    public static ArrayList<TvApp> getInstalledApps() {
        return installedApps;
    }

    public static ArrayList<PreviewEntry> getRecentApps() {
        return recentApps;
    }

    /**
     * @return true: 已添加，false, 已在列表中
     */
    public static boolean addRecentApp(TvApp app) {
        // Returns true only when the app is newly inserted. A null app returns false. An app
        // already in the list also returns false, whether or not it had to be moved.
        if (app == null) {
            return false;
        }

        // A known app is moved to position 0, shifting the entries before it down:
        // [A, B, C] plus C gives [C, A, B]. A change event is posted when the order changes.
        synchronized (recentApps) {
            int len = recentApps.size();
            if (len > 0) {
                int index = 0;
                for (PreviewEntry entry : recentApps) {
                    if (((TvApp) entry).packageName.equals(app.packageName)) {
                        if (index > 0) {
                            recentApps.add(0, recentApps.remove(index));
                            EventBus.getDefault().post(new PreviewManager.PreviewChangedEvent(PageTag.my_application));
                        }
                        return false;
                    }

                    index++;
                }
            }

            // When the list is already full, the last and oldest entry is dropped before the
            // insert, so the size never goes above four: [A, B, C, D] plus E gives [E, A, B, C].
            // The size was read before the search loop, which does not change the list on this
            // path.
            if (len >= 4) {
                recentApps.remove(len - 1);
            }

            recentApps.add(0, app);
            EventBus.getDefault().post(new PreviewManager.PreviewChangedEvent(PageTag.my_application));
        }

        return true;
    }

    /**
     * Removes at most the first match from each list. Each loop breaks right after its remove, so
     * the loop's iterator is not used again on the changed list. The market entry is then set to
     * NoInstalled and AppRemovedEvent is posted, even when neither list held the app.
     */
    public static void removeApp(String appId) {
        synchronized (recentApps) {
            for (PreviewEntry entry : recentApps) {
                TvApp tvApp = (TvApp) entry;
                if (tvApp.packageName.equals(appId)) {
                    recentApps.remove(entry);
                    break;
                }
            }
        }

        synchronized (installedApps) {
            for (TvApp app : installedApps) {
                if (app.packageName.equals(appId)) {
                    installedApps.remove(app);
                    break;
                }
            }
        }

        MarketAppRegistry.setState(appId, InstallState.NoInstalled);
        EventBus.getDefault().post(new AppRemovedEvent());
    }

    /**
     * A linear search by package name that returns the first match, or null when nothing matches.
     */
    public static TvApp findInstalledApp(String appId) {
        for (TvApp app : installedApps) {
            if (app.packageName.equals(appId)) {
                return app;
            }
        }

        return null;
    }

    /**
     * With an installed version of 12, a versionCode of 12 or 11 gives Installed, and a
     * versionCode of 13 gives NotLatest. An app that is not installed gives NoInstalled, and a
     * null app changes nothing.
     */
    public static void checkInstallState(MarketApp app) {
        if (app != null) {
            TvApp tvApp = findInstalledApp(app.packageName);
            if (tvApp != null) {
                if (tvApp.version >= app.versionCode) {
                    app.setState(InstallState.Installed);
                } else {
                    app.setState(InstallState.NotLatest);
                }
            } else {
                app.setState(InstallState.NoInstalled);
            }
        }
    }

    /**
     * Ids that MarketAppRegistry does not know are ignored.
     */
    public static void checkInstallStateById(String appId) {
        MarketApp app = MarketAppRegistry.get(appId);
        if (app != null) {
            checkInstallState(app);
        }
    }

    public static void clearAll() {
        recentApps.clear();
        installedApps.clear();
        // The change event carries no page tag, unlike the one addRecentApp posts. AppRemovedEvent
        // is not posted here.
        EventBus.getDefault().post(new PreviewManager.PreviewChangedEvent());
    }

    public static int getInstalledCount() {
        return installedApps.size();
    }

    /**
     * Carries no data, so subscribers have to read the lists again to learn what changed.
     */
    public static class AppRemovedEvent {
    }
}
