/*
 * Reports the outcome of a play-on-TV request to analytics. Success ends the request and sends a
 * success label; failure sends the result code inside the label, and the returned code then ends
 * the request.
 */
package com.bravoro.hexlink.task;

import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

public final class PlayOnTvTask extends SbrcTask {
    public PlayOnTvTask(final int requestId) {
        super(requestId);
    }

    @Override
    public final void onSuccess(Object bundle) {
        finish();
        AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ClickPlayOnTv", "PlayOnTvSuccess");
    }

    @Override
    protected final int onError(int resultCode) {
        AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ClickPlayOnTv", "PlayOnTvFailed:" + resultCode);
        return resultCode;
    }

}
