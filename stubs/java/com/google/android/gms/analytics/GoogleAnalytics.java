package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, which Maven
 * Central does not serve). Only the members the app calls. Its trackers write each hit to the log
 * (tag "GAv4") instead of sending it to the analytics service.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
