/*
 * Wraps a Google Analytics Tracker so that hits leave from a dedicated HandlerThread rather than
 * from the caller's thread. The constructor starts that thread, initializes the application's
 * analytics if needed, and creates a tracker that reports exceptions and tracks activities
 * automatically. send then queues each hit map on the thread's looper.
 */
package com.bravoro.hexlink.support.analytics;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bravoro.hexlink.HexlinkApplication;

import java.util.Map;

public final class AsyncTracker {

    final Tracker gaTracker;

    private final GoogleAnalytics tracker;

    /**
     * Started in the constructor and never stopped by this class.
     */
    private final HandlerThread handlerThread = new HandlerThread("GoogleThread");
    private final Handler handler;

    public AsyncTracker() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        HexlinkApplication application = HexlinkApplication.getInstance();

        if(HexlinkApplication.tracker == null){
            application.initAnalytics();
        }
        tracker = HexlinkApplication.tracker;


        gaTracker = tracker.newTracker("UA-XXXXXXXX-X");

        // Report uncaught exceptions through the tracker; the reporter is handed the previous
        // default handler.
        gaTracker.enableExceptionReporting(true);

        // Track activities automatically
        gaTracker.enableAutoActivityTracking(true);

    }

    /**
     * The looper runs posted runnables one at a time, so hits go out in the order send was called.
     * The map is passed along as is, not copied, so a caller that changes it after send could race
     * with the background send.
     */
    final void send(final Map<String, String> params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gaTracker.send(params);
            }
        });
    }

}
