/*
 * Forwards the outcome of a BlankSystem file action to an optional CompletionListener. Success
 * calls onSuccess; failure logs the error, then calls onFailure. A null listener is allowed, and
 * in that case only the logging happens.
 */
package com.bravoro.hexlink.blanksystem;

import com.google.common.util.concurrent.FutureCallback;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.log.Logger;

final class DownloadCompletion implements FutureCallback<Object> {
    DownloadCompletion(BlankSystemClient client, CompletionListener callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object result) {
        // The result value is ignored; only completion matters.
        if(this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable error) {
        Logger.error(error);
        if(this.callback != null) {
            this.callback.onFailure();
        }
    }


    final CompletionListener callback;
    final BlankSystemClient client;
}
