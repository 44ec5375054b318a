package com.bravoro.hexlink.sbrc;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.k.task.SbrcTask;

/**
 * Callback for the app-list refresh that onAppUpdate starts for types 1 and 2.
 */
final class SbrcProtectedThread$1 implements SbrcTask.Callback {
    
    final SbrcProtectedThread protectedThread;
    final String packageName;
    
    SbrcProtectedThread$1(SbrcProtectedThread protectedThread, String packageName) {
        this.protectedThread = protectedThread;
        this.packageName = packageName;
    }
    
    @Override
    public final void onFinished(final boolean success) {
        // Only a failed refresh does anything. If the package is pending an update and is still
        // found as installed, it is launched and removed from pendingUpdates; otherwise its entry
        // stays.
        if (!success) {
            HexlinkSbrcClient owner = protectedThread.owner;
            String name = packageName;
            if (owner.pendingUpdates.contains(name)) {
                TvApp app =
                        AppRegistry.getInstance().findInstalledApp(packageName);
                if (app != null) {
                    HexlinkController.getInstance().handleInputEvent(app.launchAction);
                    
                    HexlinkSbrcClient owner1 = protectedThread.owner;
                    String name1 = packageName;
                    owner1.pendingUpdates.remove(name1);
                }
            }
        }
    }
}
