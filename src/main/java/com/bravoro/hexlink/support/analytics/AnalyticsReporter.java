/*
 * Static helpers that build Google Analytics event hit maps and hand them to one shared
 * AsyncTracker, which sends them on its own background thread. The tracker is created when this
 * class is first initialized.
 */
package com.bravoro.hexlink.support.analytics;

import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class AnalyticsReporter {

    private static final AsyncTracker tracker = new AsyncTracker();

    public static final void sendEventWithLabel(String category, String action, String label) {
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .set("&el", label)
                        .build());
    }

    public static final void sendEvent(String category, String action) {
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .build());
    }

    /**
     * Screens are sent as event hits that carry only a category, not as screen-view hits.
     */
    public static final void sendScreen(String screenName) {
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(screenName)
                        .build());
    }

    /**
     * A new SimpleDateFormat is built on each call, so callers on different threads share no
     * formatter. The pattern has no colons, which lets DiagnosticReporter use the result in a log
     * file name.
     */
    public static final String getTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return sdf.format(cal.getTime());
    }

}
