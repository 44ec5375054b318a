/*
 * Static shortcuts over android.util.Log. Overloads without a tag use the fixed tag "hexlink", the
 * tag-first overloads pass the caller's tag through, and exception(Throwable) delegates to
 * error(Throwable).
 */
package com.bravoro.hexlink.log;

import android.util.Log;

public final class Logger {

    private static String TAG = "hexlink";

    /**
     * With two strings this overload is the one chosen, so the first string is the tag:
     * error("net", "timeout") logs "timeout" under tag "net", not under TAG.
     */
    public static final void error(String tag, String info) {
        Log.e(tag, info);
    }

    public static final void debug(String info) {
        Log.d(Logger.TAG, info);
    }


    public static final void info(String info) {
        Log.i(Logger.TAG, info);
    }

    public static final void warn(String info) {
        Log.w(Logger.TAG, info);

    }

    public static final void error(String info) {
        Log.e(Logger.TAG, info);

    }


    public static final void error(String info, Throwable throwable) {
        Log.e(Logger.TAG, info, throwable);
    }

    public static final void error(Throwable throwable) {
        // Tag and message are both TAG, so the stack trace is the only content of the entry.
        Log.e(Logger.TAG, Logger.TAG, throwable);
    }

    public static final void error(String tag, String info, Throwable throwable) {
        Log.e(tag, info, throwable);
    }

    public static final void exception(Throwable throwable) {
        error(throwable);
    }

    // The old card and screen API: tag first, then the message.
    public static final void debug(String tag, String info) { Log.d(tag, info); }

    public static final void info(String tag, String info) { Log.i(tag, info); }

    public static final void d(String tag, String info) { Log.d(tag, info); }

    public static final void i(String tag, String info) { Log.i(tag, info); }


}
