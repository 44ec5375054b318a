/*
 * Handles uncaught exceptions in three steps. It logs the exception, then sends the exception text
 * and stack trace to analytics as an event. For the main thread only, it then passes the exception
 * to the handler that was the default when this object was built, or exits the process.
 */
package com.bravoro.hexlink.support;

import android.os.Looper;

import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import java.net.URLEncoder;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so it is whatever default handler was set when this object was
     * created.
     */
    final Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();
    
    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        boolean exitNow = false;
        Logger.error(thread.getName() + " throw uncaughtException:", exception);
        
        try {
            StringBuffer buffer = new StringBuffer();
            final String newLine = "\n";
            buffer.append(exception);
            buffer.append(newLine);
            StackTraceElement[] trace = exception.getStackTrace();
            for (StackTraceElement element : trace) {
                buffer.append(element);
                buffer.append(newLine);
            }
            // The label is a fixed name and number pair in the form name(number); the trace is
            // URL-encoded before sending.
            String description = String.format("%s(%d)",
                "2.4.1", Integer.valueOf(24100));
            String stackTrace = URLEncoder.encode(buffer.toString());
            AnalyticsReporter.sendEventWithLabel("UncaughtException", description, stackTrace);
        } catch (Exception e) {
            Logger.error("uncaughtException post GA", e);
        }

        // Only a main-thread failure is passed on or ends the process; exceptions on other threads
        // stop here after reporting.
        if (Looper.getMainLooper().getThread().equals(thread))
            exitNow = true;

        if (exitNow) {
            try {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, exception);
                } else {
                    System.exit(1);
                }
            } catch (Throwable t) {
                Logger.error("exception when exit", t);
            }
        }
    }
}
