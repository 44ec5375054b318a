package com.bravoro.hexlink.task;

import bravoro.sbrc.AsyncRequest;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.log.Logger;

/**
 * Base handler for a pending request; each subclass's onError return decides whether a failure
 * ends the request.
 */
public abstract class SbrcTask {

    public static interface Callback {
        void onFinished(boolean finished);
    }

    public Callback callback = null;
    public int requestId;
    private boolean finishCalled = false;

    public SbrcTask(int requestId) {
        this.requestId = requestId;
        Logger.error("home", "SbrcAsyncTask init:" + requestId);
    }

    /**
     * onError only ever sees non-zero codes, and success notifies the callback with false unless
     * onSuccess finishes the request.
     */
    public final void handleResult(int resultCode, Object bundle) {
        if (resultCode == AsyncRequest.kOk) {
            finishCalled = false;
            onSuccess(bundle);
            if (!finishCalled) {
                notifyCallback(false);
            }
        } else {
            int result = onError(resultCode);
            // A non-zero result from onError ends the pending request
            if (result != 0) {
                finish();
            }
        }
    }

    private void notifyCallback(boolean resultCode) {
        if (callback != null) {
            callback.onFinished(resultCode);
        }
    }

    // Removes this request from the pending requests; true if it was still pending
    public final boolean finish() {
        // Calling finish twice reports true the first time and false the second.
        boolean resultCode = false;
        finishCalled = true;
        if (ScreenConfig.tasksByRequestId.remove(requestId) != null) {
            resultCode = true;
        }
        notifyCallback(resultCode);
        return resultCode;
    }

    public abstract void onSuccess(Object bundle);

    protected abstract int onError(int resultCode);
}
