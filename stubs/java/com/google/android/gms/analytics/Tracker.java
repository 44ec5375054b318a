package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (see GoogleAnalytics): a hit is written to the log
 * with the tracking id instead of being sent.
 */
public class Tracker {
    static final String TAG = "GAv4";

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private ExceptionReporter exceptionReporter;
    private Application.ActivityLifecycleCallbacks activityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        Log.i(TAG, "hit " + hit);
    }

    /**
     * Reports uncaught exceptions as hits, then hands them to the handler that was there before.
     */
    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(), analytics.context);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enable && exceptionReporter != null) {
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.originalHandler);
            exceptionReporter = null;
        }
    }

    /**
     * Sends a screen hit for every activity that starts.
     */
    public synchronized void enableAutoActivityTracking(boolean enable) {
        if (!(analytics.context instanceof Application)) {
            return;
        }
        Application app = (Application) analytics.context;
        if (enable && activityTracking == null) {
            activityTracking = new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { }
                @Override public void onActivityStarted(Activity a) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "screenview");
                    hit.put("&cd", a.getClass().getName());
                    send(hit);
                }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) { }
            };
            app.registerActivityLifecycleCallbacks(activityTracking);
        } else if (!enable && activityTracking != null) {
            app.unregisterActivityLifecycleCallbacks(activityTracking);
            activityTracking = null;
        }
    }
}
