package com.dalrodex.utils;

import android.util.Log;

/**
 * The library's logger over android.util.Log. Messages are printf-style and go out under one tag,
 * each level only when Log.isLoggable allows it for that tag; the format is applied only then.
 */
public final class L {

    public static final String TAG = "Dalrodex";

    private L() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.ERROR);
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isVerboseEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void e(String format, Object... args) {
        print(Log.ERROR, null, format, args);
    }

    public static void e(Throwable throwable, String format, Object... args) {
        print(Log.ERROR, throwable, format, args);
    }

    public static void w(String format, Object... args) {
        print(Log.WARN, null, format, args);
    }

    public static void i(String format, Object... args) {
        print(Log.INFO, null, format, args);
    }

    public static void d(String format, Object... args) {
        print(Log.DEBUG, null, format, args);
    }

    public static void v(Throwable throwable, String format, Object... args) {
        print(Log.VERBOSE, throwable, format, args);
    }

    /**
     * A message without arguments is written as it is, so a '%' in it needs no escaping.
     */
    private static void print(int priority, Throwable throwable, String format, Object... args) {
        if (!Log.isLoggable(TAG, priority)) {
            return;
        }
        String message = (args == null || args.length == 0) ? format : String.format(format, args);
        if (throwable != null) {
            message += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, message);
    }
}
