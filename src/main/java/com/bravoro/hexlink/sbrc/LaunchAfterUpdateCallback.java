package com.bravoro.hexlink.sbrc;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.task.SbrcTask;

/**
 * Callback for the app-list refresh that onAppUpdate starts for types 1 and 2.
 */
final class LaunchAfterUpdateCallback implements SbrcTask.Callback {
    
    final SbrcProtectedThread protectedThread;
    final String packageName;
    
    LaunchAfterUpdateCallback(SbrcProtectedThread protectedThread, String packageName) {
        this.protectedThread = protectedThread;
        this.packageName = packageName;
    }
    
    @Override
    public final void onFinished(final boolean finished) {
        // Only a refresh that got its list (the request was not ended by an error) does anything.
        // If the package is pending an update and is found as installed, it is launched and
        // removed from pendingUpdates; otherwise its entry stays.
        if (!finished) {
            if (protectedThread.owner.pendingUpdates.contains(packageName)) {
                TvApp app =
                        AppRegistry.getInstance().findInstalledApp(packageName);
                if (app != null) {
                    HexlinkController.getInstance().handleInputEvent(app.launchAction);
                    
                    protectedThread.owner.pendingUpdates.remove(packageName);
                }
            }
        }
    }
}
