/*
 * Helpers for app metadata, resource-id checks and a 30-second biometric authentication window.
 * The window is kept as a timestamp in the private "Biometric" shared preferences.
 * setLastBiometricAuthTime writes it and isBiometricAuthValidityExpired reads it back through
 * getLastBiometricAuthTime, so both must use the same file name and key.
 */
package com.lanretro.biometric.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.concurrent.TimeUnit;

public class Utils {

    private static long getLastBiometricAuthTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Biometric", Context.MODE_PRIVATE);
        // -1 is returned when no time was ever stored, and the expiry check treats that as
        // expired.
        return sharedPreferences.getLong("biometric_auth_validy_time_for_auto_fill", -1);
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignore) {
        }

        // Falls back to "Unknown" when the package lookup throws NameNotFoundException.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    public static boolean isBiometricAuthValidityExpired(Context context) {
        if (context == null)
            return true;
        long lastBiometricAuthTime = getLastBiometricAuthTime(context);
        if (lastBiometricAuthTime == -1)
            return true;
        // Example: a stored time of 10,000 ms gives 40,000 ms. The check passes only when now is
        // strictly later, so at exactly 40,000 ms the window is still valid.
        long maxValidUntil = lastBiometricAuthTime
                + TimeUnit.SECONDS.toMillis(30L);

        return System.currentTimeMillis() > maxValidUntil;
    }

    /**
     * getResourceName throws for ids that are not in the resource table, so the result is true
     * exactly when no exception is raised.
     */
    public static boolean isResource(Context context, int id) {
        Resources resources = context.getResources();
        try {
            resources.getResourceName(id);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static void setLastBiometricAuthTime(Context context, long currentTimeMillis) {
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences("Biometric", Context.MODE_PRIVATE).edit();
        sharedPreferenceEditor.putLong("biometric_auth_validy_time_for_auto_fill", currentTimeMillis);
        // commit writes synchronously, so the time is stored before this method returns.
        sharedPreferenceEditor.commit();
    }
}
