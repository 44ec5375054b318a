package com.bravoro.hexlink.support.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.i;
import com.bravoro.hexlink.HexlinkApplication;

import java.util.Map;

/**
 * Sends analytics hits from a dedicated background thread instead of the caller's thread.
 */
public final class AsyncTracker {

    final i gaTracker;

    private final e tracker;

    private final HandlerThread handlerThread = new HandlerThread("GoogleThread");
    private final Handler handler;

    public AsyncTracker() {
        handlerThread.start();
        // The thread must already be started here, because getLooper returns null for a thread
        // that is not alive.
        handler = new Handler(handlerThread.getLooper());

        HexlinkApplication application = HexlinkApplication.getInstance();

        // Makes sure the application's shared analytics instance exists before it is read.
        if(HexlinkApplication.tracker == null){
            application.initAnalytics();
        }
        tracker = HexlinkApplication.tracker;


        gaTracker = tracker.a("UA-XXXXXXXX-X");

        // Report uncaught exceptions through the tracker
        i reportingTracker = gaTracker;
        // Installs the exception reporter only once per tracker. It is handed the previous default
        // handler.
        synchronized (reportingTracker) {
            if (reportingTracker.e == null) {
                Context context = reportingTracker.h_3.a;
                Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                reportingTracker.e = new d_2(reportingTracker, previousHandler, context);
                Thread.setDefaultUncaughtExceptionHandler(reportingTracker.e);
                reportingTracker.b("Uncaught exceptions will be reported to Google Analytics");
            }
        }
        gaTracker.a = true;

        // Track activities automatically
        i.a_2 activityTracking = gaTracker.d;
        activityTracking.a = true;
        if (activityTracking.b < 0L && !activityTracking.a) {
            e analytics = activityTracking.h_3.d();
            analytics.b.remove(gaTracker.d);
        } else {
            e analytics = activityTracking.h_3.d();
            analytics.b.add(gaTracker.d);
            Context context = analytics.f.a;
            if (context instanceof Application) {
                Application app = (Application) context;
                // Registers lifecycle callbacks only once per analytics instance, and analytics.c
                // records that this was done. registerActivityLifecycleCallbacks exists from API
                // 14.
                if (Build.VERSION.SDK_INT >= 14 && !analytics.c) {
                    app.registerActivityLifecycleCallbacks(analytics.new b_2());
                    analytics.c = true;
                }
            }
        }

    }

    /**
     * Returns at once. Hits run on the background thread in the order they were posted.
     */
    final void send(final Map<String, String> params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gaTracker.a(params);
            }
        });
    }

}
