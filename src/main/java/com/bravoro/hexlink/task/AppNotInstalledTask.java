/*
 * A successful result marks the package's registry entry, when one exists, as not installed, then
 * finish removes the request from the pending table. onError passes the code straight back, so
 * every non-zero error also ends the request.
 */
package com.bravoro.hexlink.task;

import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

public final class AppNotInstalledTask extends SbrcTask {
    final String packageName;

    public AppNotInstalledTask(final int requestId, final String packageName) {
        super(requestId);
        this.packageName = packageName;
    }

    @Override
    public final void onSuccess(final Object bundle) {
        MarketApp app = MarketAppRegistry.get(packageName);
        if (app != null) {
            app.setState(InstallState.NoInstalled);
        }
        finish();
    }

    @Override
    protected final int onError(int resultCode) {
        return resultCode;
    }
}
