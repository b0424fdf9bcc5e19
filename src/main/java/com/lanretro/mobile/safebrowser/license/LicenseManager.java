/*
 * Tracks whether the user accepted the license agreement, stored under eula_accepted in the
 * private preferences file nsb_license and cached in a static field after the first read. init
 * must run once before any read that is not yet cached and before any persisting write, and a
 * second init throws IllegalStateException.
 */
package com.lanretro.mobile.safebrowser.license;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Terms Of Service - Acceptance of this agreement
 */
public class LicenseManager {

    private static Context context;
    private static Boolean eulaAccepted;

    public static void init(Context ctx) {
        if (context != null) {
            throw new IllegalStateException("LicenseManager cannot be initialized twice!");
        }
        // Keeps the application context, so the static field does not hold on to an activity.
        context =  ctx.getApplicationContext();
    }

    public static boolean isEulaAccepted() {
        if (eulaAccepted == null) {
            SharedPreferences preferences = context.getSharedPreferences("nsb_license", Context.MODE_PRIVATE);
            eulaAccepted = preferences.getBoolean("eula_accepted", false);
        }
        return eulaAccepted;
    }

    public static void setEulaAccepted(boolean accepted) {
        SharedPreferences.Editor editor = context.getSharedPreferences("nsb_license", Context.MODE_PRIVATE).edit();
        editor.putBoolean("eula_accepted", accepted);
        // apply writes in the background, while the cache below changes at once, so reads see the
        // new value immediately.
        editor.apply();
        eulaAccepted = accepted;
    }

    /**
     * Changes only the cached answer and leaves the preference untouched, so the next process
     * start reads the stored value again.
     */
    public static void setEulaAcceptedLocal(boolean accepted) {
        eulaAccepted = accepted;
    }

}
