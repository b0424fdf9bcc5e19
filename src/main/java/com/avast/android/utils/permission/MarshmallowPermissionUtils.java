/*
 * Thin wrappers over two Settings queries. Nothing is cached: every call asks Settings again, so
 * the answer reflects the grant at the moment of the call.
 */
package com.avast.android.utils.permission;

import android.content.Context;
import android.provider.Settings;

/**
 * Checks of the "special access" permissions that are granted in dedicated settings screens rather than
 * through the runtime permission dialog.
 */
public final class MarshmallowPermissionUtils {

    private MarshmallowPermissionUtils() {
        // no instance
    }

    /**
     * SYSTEM_ALERT_WINDOW: whether the app may draw over other apps.
     */
    public static boolean hasSystemOverlayPermission(Context context) {
        // Settings.canDrawOverlays and Settings.System.canWrite exist from API level 23, so these
        // calls need a device at that level or higher.
        return Settings.canDrawOverlays(context);
    }

    /**
     * WRITE_SETTINGS: whether the app may modify system settings.
     */
    public static boolean hasWriteSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }
}
