/*
 * Ends its request on success and on any error, doing nothing else with the result bundle.
 */
package com.bravoro.hexlink.task;

public final class CompleteTask extends SbrcTask {
    public CompleteTask(final int requestId) {
        super(requestId);
    }

    @Override
    public final void onSuccess(Object bundle) {
        finish();
    }

    @Override
    protected final int onError(int resultCode) {
        return resultCode;
    }
}
