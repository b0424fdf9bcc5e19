/*
 * Checks and requests usage-access for the calling app. hasUsageStatsStrippedOut resolves the
 * usage-access settings screen and reports it unusable when missing or not exported.
 * askForUsageStatsPermission runs that check first and only then launches the screen for a result.
 * hasUsageStatsPermission reads the app-op mode for the app's own uid and package.
 */
package com.avast.android.utils.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.avast.android.utils.LH;

public final class LollipopPermissionUtils {

    private LollipopPermissionUtils() {
        // no instance
    }

    /**
     * True only means the settings screen was started; whether access was granted must be
     * re-checked with hasUsageStatsPermission.
     */
    public static boolean askForUsageStatsPermission(Activity activity, int requestCode) {
        if (hasUsageStatsStrippedOut(activity)) {
            return false;
        }

        try {
            Intent openSettingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            activity.startActivityForResult(openSettingsIntent, requestCode);
            return true;
        } catch (Exception e) {
            LH.utils.w("Unable to open Usage Access Settings.", e);
            return false;
        }
    }

    public static boolean hasUsageStatsPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            int mode;

            // From Q on, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow; both return
            // a mode rather than throwing on denial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            } else {
                //noinspection deprecation
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }

            // Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED give false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Error | Exception e) {
            // Catching Error as well turns failures such as a NameNotFoundException from
            // getApplicationInfo into false.
            return false;
        }
    }

    public static boolean hasUsageStatsStrippedOut(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);

        // Null means no activity handles the action; a non-exported one cannot be launched by this
        // app.
        return activityInfo == null || !activityInfo.exported;
    }
}
