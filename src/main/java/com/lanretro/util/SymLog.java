/*
 * Forwards log calls to Android logcat. Errors and warnings go through SentryLogcatAdapter, and
 * info always goes straight to Log. Debug and verbose output is written only when Log.isLoggable
 * reports the fixed tag SymantecLogDebug or SymantecLogVerbose as enabled at that level, which by
 * default it is not.
 */
package com.lanretro.util;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

public class SymLog {
    public static void d(String tag, String message) {
        // Level 3 is Log.DEBUG. The check uses the fixed tag rather than the caller's tag, so one
        // property setting enables debug output for every tag.
        if (Log.isLoggable("SymantecLogDebug", 3)) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        SentryLogcatAdapter.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        // Level 2 is Log.VERBOSE, checked against one fixed tag in the same way as debug output.
        if (Log.isLoggable("SymantecLogVerbose", 2)) {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        SentryLogcatAdapter.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        SentryLogcatAdapter.e(tag, message, throwable);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        SentryLogcatAdapter.w(tag, message, throwable);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (Log.isLoggable("SymantecLogDebug", 3)) {
            Log.d(tag, message, throwable);
        }

    }

    public static void v(String tag, String message, Throwable throwable) {
        if (Log.isLoggable("SymantecLogVerbose", 2)) {
            Log.v(tag, message, throwable);
        }

    }
}
