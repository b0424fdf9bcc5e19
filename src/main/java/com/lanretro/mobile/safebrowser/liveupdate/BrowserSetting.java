/*
 * Holds settings read from the private Browser preferences. updateSettings reads max_wrs_call,
 * force_to_upgrade and flush_user_data, then copies them into static fields and into the shared
 * call limiter. Each flag getter loads its value from the preferences while its cached field is
 * null and then serves the cache. increaseWrsCallCounter asks the limiter whether one more call
 * fits in the current one-hour window.
 */
package com.lanretro.mobile.safebrowser.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BrowserSetting {

    public interface OnChangedListener {
        void onSettingChanged();
    }

    private static Boolean                  flushUserData = null;
    private static Boolean                  forceToUpgrade = null;
    /**
     * One-hour window (1000*60*60 = 3,600,000 ms) whose limit starts at
     * SettingVaule.defaultMaxWrsCall until updateSettings applies max_wrs_call.
     */
    private static Threshold                threshold = new Threshold(1000 * 60 * 60, SettingVaule.defaultMaxWrsCall);

    BrowserSetting() {
        ;
    }

    private static synchronized void setFlushUserData(boolean enabled) {
        flushUserData = enabled;
    }

    private static synchronized void setForceToUpgrade(boolean enabled) {
        forceToUpgrade = enabled;
    }

    /**
     * Set the max WRS call value.
     */
    private static void setMaxWrsCall(int periodMillis, int count) {
        Log.d("BrowserSetting", "max wrs call: period=" + periodMillis + " threshold=" + count);
        threshold.setPeriodMillis(periodMillis);
        threshold.setThreshold(count);
    }

    // No-op.
    private static synchronized void forceUpgrade(Context context) {

    }

    /**
     * Counts this call against the window and returns false once the count passes the limit; the
     * log shows the count before this call is added.
     */
    public static boolean increaseWrsCallCounter() {
        Log.d("BrowserSetting", "wrs call: " + threshold.count + " limit: " + threshold.threshold);
        return threshold.tryAcquire();
    }

    public static synchronized boolean isFlushUserData(Context context) {
        if (flushUserData == null) {
            SharedPreferences preferences = context.getSharedPreferences("Browser", Context.MODE_PRIVATE);
            boolean enabled = preferences.getBoolean("flush_user_data", false);
            flushUserData = enabled;
        }

        return flushUserData;
    }

    public static synchronized boolean isForceToUpgrade(Context context) {
        if (forceToUpgrade == null) {
            SharedPreferences preferences = context.getSharedPreferences("Browser", Context.MODE_PRIVATE);
            boolean enabled = preferences.getBoolean("force_to_upgrade", false);
            forceToUpgrade = enabled;
        }

        forceToUpgrade.booleanValue();

        return forceToUpgrade;
    }

    /**
     * Clears the cache and writes false synchronously with commit, so the next isFlushUserData
     * call reads false back from storage.
     */
    public static void setFlushUserDataDone(Context context) {
        flushUserData = null;
        SharedPreferences preferences = context.getSharedPreferences("Browser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("flush_user_data", false);
        editor.commit();
    }

    protected static void updateSettings(Context context) {
        Log.d("BrowserSetting", "setting updated");
        SharedPreferences preferences = context.getSharedPreferences("Browser", Context.MODE_PRIVATE);
        //WRS call limitation
        int count = preferences.getInt("max_wrs_call", SettingVaule.defaultMaxWrsCall);
        // Each update keeps the one-hour period and changes only the limit; the count in the
        // current window is not reset.
        setMaxWrsCall(1000 * 60 * 60, count);
        Log.i("ScdSettings", "set max_wrs_call=" + count);
        //FORCE TO UPGRADE
        boolean enabled = preferences.getBoolean("force_to_upgrade", false);
        setForceToUpgrade(enabled);
        if (enabled) {
            forceUpgrade(context);
        }
        Log.i("ScdSettings", "set force_to_upgrade=" + enabled);

        //flush user data
        enabled = preferences.getBoolean("flush_user_data", false);
        setFlushUserData(enabled);
        Log.i("ScdSettings", "set flush_data=" + enabled);
    }
}
