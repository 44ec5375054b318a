/*
 * Tracks one install request on the TV. Each progress result updates the registered app's
 * progress, posts an AppStateChanged event and, when the status is finished, calls the listener's
 * onSuccess. onSuccess never calls finish, so the request stays pending across repeated progress
 * results, and the base class notifies its callback with false each time. Errors log, may retry or
 * mark the app installed, and always call onFailure.
 */
package com.bravoro.hexlink.task;

import bravoro.sbrc.AsyncRequest;
import com.bravoro.blank.system.action.ActionBase.ProgressType;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.listener.CompletionListener;
import bravoro.sbrc.client.InstallProgress;
import org.greenrobot.eventbus.EventBus;

public final class InstallAppTask extends SbrcTask {
    private final String packageName;
    private final String downloadUrl;
    private final int versionCode;
    private CompletionListener listener = null;

    public InstallAppTask(final int requestId, final String packageName, final String downloadUrl, final int versionCode, final CompletionListener listener) {
        super(requestId);
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object bundle) {
        InstallProgress progress = (InstallProgress) bundle;

        MarketApp app = MarketAppRegistry.get(packageName);
        if (app != null) {
            app.setInstallProgress(new InstallProgressWrapper(ProgressType.FILESIZE, progress));
        }
        // Posted even for packages missing from the registry, so subscribers see every progress
        // result.
        EventBus.getDefault().post(new AppStateChanged(packageName));
        
        // Intermediate statuses only update progress; the listener is told once the TV reports
        // kFinished.
        if (listener != null && progress.status == InstallProgress.Status.kFinished) {
            listener.onSuccess();
        }
    }

    @Override
    protected final int onError(final int resultCode) {
        Logger.error("sbrc", packageName + " onError " + resultCode);
        switch (resultCode) {
        case AsyncRequest.kUnrecognized:
            // The retry asks for the same version.
            HexlinkController.getSbrcClient().requestInstallApp(packageName, downloadUrl, versionCode);
            break;
        // The TV already has this package, so its registry entry, if any, becomes Installed,
        // though the listener still gets onFailure below.
        case AsyncRequest.kAlreadyInstalled:
            MarketApp app = MarketAppRegistry.get(packageName);
            if (app != null) {
                app.setState(InstallState.Installed);
            }
            break;
        default:
            break;
        }
        if (listener != null) {
            listener.onFailure();
        }
        // Returning 0 keeps the request registered, including after a retry or kAlreadyInstalled.
        return 0;
    }

}
