package com.lanretro.mobile.idsafe.license;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manager to check, read, or write license configuration.
 * e.g. To check if EULA is accepted.
 */
public class LicenseManager {
    private static Context appContext;
    private static Boolean eulaAccepted;

    /**
     * Initialize global application context and single instance.
     * @throws IllegalStateException when called more than once
     */
    public static void init(Context appContext) {
        // The guard relies on appContext having been set by an earlier call. Calls to the other
        // methods before init fail, because appContext is still null.
        if (LicenseManager.appContext != null) {
            throw new IllegalStateException("LicenseManager cannot be initialized twice!");
        }
        LicenseManager.appContext = appContext.getApplicationContext();
    }

    public static boolean isEulaAccepted() {
        // The value is read from preferences once and then served from memory; setEulaAccepted
        // keeps the two in step.
        if (eulaAccepted == null) {
            SharedPreferences shared = appContext.getSharedPreferences(
                    "nsb_license", Context.MODE_PRIVATE);
            eulaAccepted = shared.getBoolean("eula_accepted", false);
        }
        return eulaAccepted;
    }

    public static void setEulaAccepted(boolean isAccepted) {
        SharedPreferences shared = appContext.getSharedPreferences(
                "nsb_license", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("eula_accepted", isAccepted);
        // commit writes synchronously, so the value is on disk before the in-memory copy changes.
        editor.commit();
        eulaAccepted = isAccepted;
    }
}
