/*
 * Observes an uninstall future: success does nothing and failure is only logged under "uninstall
 * failure"; nothing is retried or passed to the user.
 */
package com.bravoro.hexlink.blanksystem;

import com.google.common.util.concurrent.FutureCallback;
import com.bravoro.hexlink.log.Logger;

final class UninstallCallback implements FutureCallback<Object> {
    UninstallCallback(BlankSystemClient client) {
        super();
        this.client = client;
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object result) {
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable error) {
        Logger.error("uninstall failure", error);
    }


    final BlankSystemClient client;
}
