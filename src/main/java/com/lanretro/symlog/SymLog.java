/*
 * Static logging front end that sends each message to logcat, to a shared RotateFileLog, or both.
 * The choice depends on the app's debuggable flag, the SymantecLog property level and a persisted
 * debug switch. open must run first: it stores the context, loads the switch from symlog_pref and
 * creates the file log once. close drops the file log, so a later open builds a new one. The wtf
 * calls skip these rules and go straight to Sentry's logcat adapter.
 */
package com.lanretro.symlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Helper kit for logging with fix TAG. Logs to logcat when the app is debuggable or when enabled by
 * "adb shell setprop log.tag.SymantecLog [VDIWEA]"; also writes to the file log when debug logging is enabled.
 *
 * Check Log.isLoggable in framework code for details.
 *
 */
public class SymLog {
    private static RotateFileLog fileLog;
    private static Context context = null;
    private static boolean debugEnabled = false;
    private static final String SYMANTEC_LOG_TAG = "SymantecLog";

    private static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A message is kept if the property level, the debuggable flag or the debug switch allows it.
     * Logcat output needs one of the first two, while the file log receives every kept message.
     * Example: a release build with the switch on and the property unset writes an info line only
     * to the file.
     */
    private static void log(int pri, String tag, String msg, Throwable tr) {
        // Before open the context is null, so the app counts as not debuggable.
        boolean isDebuggable = isDebuggable(SymLog.context);

        // Never log Verbose if it is not in debugging mode
        if (!isDebuggable && (pri == Log.VERBOSE)) {
            return;
        }

        boolean isSymantecLoggable = Log.isLoggable(SYMANTEC_LOG_TAG, pri);
        if (isSymantecLoggable ||
                isDebuggable ||
                getDebugEnabled()) {
            if (isSymantecLoggable || isDebuggable) {
                if (tr != null)
                    msg = msg + "\n" + getStackTraceString(tr);
                println(pri, tag, msg);
            }

            if (fileLog != null)
                fileLog.appendLog(tag, pri, msg, tr);
        }
    }

    public static void println(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void w(String tag, String msg) {
        SymLog.log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        SymLog.log(Log.WARN, tag, msg, tr);
    }

    /**
     * The rendered trace becomes the message itself, with no separate throwable passed on.
     */
    public static void w(String tag, Throwable tr) {
        SymLog.log(Log.WARN, tag, Log.getStackTraceString(tr), null);
    }

    public static void wtf(String tag, String msg) {
        io.sentry.android.core.SentryLogcatAdapter.wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        io.sentry.android.core.SentryLogcatAdapter.wtf(tag, msg, tr);
    }

    public static void wtf(String tag, Throwable tr) {
        io.sentry.android.core.SentryLogcatAdapter.wtf(tag, tr);
    }

    public static void d(String tag, String msg) {
        SymLog.log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        SymLog.log(Log.DEBUG, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        SymLog.log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        SymLog.log(Log.VERBOSE, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        SymLog.log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        SymLog.log(Log.INFO, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        SymLog.log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        SymLog.log(Log.ERROR, tag, msg, tr);
    }

    /**
     * True only when both the SymantecLog tag and the given tag allow the level, whereas log()
     * checks SymantecLog alone.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(SYMANTEC_LOG_TAG, level) && Log.isLoggable(tag, level);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static boolean isOn(int level) {
        return Log.isLoggable(SYMANTEC_LOG_TAG, level);
    }

    /**
     * Re-reads the switch on every call, but while a file log exists it is kept and the new file
     * arguments are not used.
     */
    public static void open(Context context, String filePathPrefix, long maxFileSize, int maxFileCount) {
        SymLog.context = context;
        SymLog.debugEnabled =  context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE)
                .getBoolean("debug_log_enabled", false);
        if (SymLog.fileLog == null) {
            SymLog.fileLog = new RotateFileLog();
            SymLog.fileLog.open(context, filePathPrefix, maxFileSize, maxFileCount);
        }
    }

    public static void close() {
        if (SymLog.fileLog != null) {
            SymLog.fileLog.close();
            SymLog.fileLog = null;
        }
    }

    public static void flush() {
        if (SymLog.fileLog != null) {
            SymLog.fileLog.flush();
        }
    }

    public static boolean getDebugEnabled() {
        return SymLog.debugEnabled;
    }

    /**
     * Must follow open, since context is dereferenced here. The info line is logged before the new
     * value takes effect, so turning the switch on does not put that line in the file unless
     * another condition allows it.
     */
    public static void setDebugEnabled(boolean enabled) {
        SymLog.i("SymLog", "set debug log enabled: " + enabled);
        context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("debug_log_enabled", enabled).apply();
        SymLog.debugEnabled = enabled;
    }
}
