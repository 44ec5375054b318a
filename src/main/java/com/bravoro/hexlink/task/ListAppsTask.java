/*
 * Handles the reply to an app-list request: success replaces the shared recent and installed app
 * lists with the returned apps and posts an event, while an error is logged, reported to analytics
 * and its code returned. onSuccess never calls finish, so the base class notifies the callback
 * with false and the request stays registered for later replies.
 */
package com.bravoro.hexlink.task;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import bravoro.sbrc.client.AppInfo;
import org.greenrobot.eventbus.EventBus;

public class ListAppsTask extends SbrcTask {
    public ListAppsTask(int requestId) {
        super(requestId);
    }

    /**
     * A null list changes nothing; otherwise both lists are rebuilt from scratch in response
     * order.
     */
    @Override
    public void onSuccess(Object obj) {
        // Called only for its side effect; the returned instance is not used.
        AppRegistry.getInstance();
        AppInfo[] apps = (AppInfo[]) obj;
        if (apps != null) {
            synchronized(AppRegistry.recentApps) {
                AppRegistry.recentApps.clear();
            }
            // While installedApps is locked, the recentApps lock is taken again for each app.
            synchronized(AppRegistry.installedApps) {
                AppRegistry.installedApps.clear();
                for (AppInfo app : apps) {
                    final TvApp d = new TvApp(app);
                    // recentApps keeps only the first four apps, so 10 apps give 4 recent and 10
                    // installed.
                    synchronized(AppRegistry.recentApps) {
                        if (AppRegistry.recentApps.size() < 4) {
                            AppRegistry.recentApps.add(d);
                        }
                    }
                    AppRegistry.installedApps.add(d);
                    AppRegistry.checkInstallStateById(app.packageName);
                }
            }
            // Posted only after both lists are rebuilt.
            EventBus.getDefault().post(new AppRegistry.AppRemovedEvent());
        }
    }

    @Override
    protected int onError(int resultCode) {
        Logger.error("sbrc", (requestId + ":ListAppRequest onError:" + resultCode));
        AnalyticsReporter.sendEventWithLabel("V2ControlAction", "LaunchApp", "ListApp failed:"+resultCode);
        // Returning the non-zero code makes the base class end the request.
        return resultCode;
    }

}
