package com.avast.android.utils.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.avast.android.utils.LH;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class helps with some app or package related stuff.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Get epoch timestamp of time when app with given package name was installed.
     *
     * @param context     Context for accessing package manager.
     * @param packageName Package name of app that we want to check.
     * @return Epoch timestamp of time when app was installed or zero if app with given package name was not found on device.
     */
    public static long getAppInstallTimestamp(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags of 0 request only the basic package data, which is enough for
            // firstInstallTime.
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            return pkgInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LH.utils.d(e, "Can't find app with package name " + packageName);
            // A return value of 0 means the package was not found; callers cannot tell it apart
            // from a real epoch time of 0.
            return 0;
        }
    }

    /**
     * Get label of app with given package name.
     *
     * @param context     Context for accessing package manager.
     * @param packageName Package name of app that we want to get label for.
     * @return Label of application or null if application is not found on device.
     */
    @Nullable
    public static String getAppLabel(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The label is loaded through the package manager, so it can come from the app's own
            // resources and be localized; it may be a CharSequence, and toString drops any
            // styling.
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged at error level here, while the other lookups use debug
            // level.
            LH.utils.e(e, "Can't get name of app with package name " + packageName);
            return null;
        }
    }

    /**
     * Get set of all launchable apps installed on this device.
     *
     * @return Set of all launchable app packages installed on this device.
     */
    @NonNull
    public static Set<String> getLaunchableApps(@NonNull Context context) {
        // A set is used because one package can expose several launcher activities and should
        // appear only once.
        Set<String> launchableAppsList = new HashSet<>();

        Intent intentQuery = new Intent(Intent.ACTION_MAIN, null);
        intentQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intentQuery, 0);
        // A null result is treated as empty, so the method never returns null.
        if (resolveInfos == null) {
            resolveInfos = Collections.emptyList();
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            launchableAppsList.add(resolveInfo.activityInfo.packageName);
        }

        return launchableAppsList;
    }

    /**
     * Is app with given package name installed on this device?
     *
     * @param context     Context for accessing package manager.
     * @param packageName Package name of app that we want to check.
     * @return True if app is installed on this device. False otherwise.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            // Only the presence of the package matters; the returned info is discarded.
            pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when the package has an activity that can act as a home screen, meaning an
     * action MAIN with category HOME intent limited to that package resolves. It returns false
     * when the package is not installed.
     */
    public static boolean isAppLauncher(@NonNull Context context, @NonNull String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent startupIntent = new Intent(Intent.ACTION_MAIN);
        startupIntent.setPackage(packageName);
        startupIntent.addCategory(Intent.CATEGORY_HOME);

        return packageManager.resolveActivity(startupIntent, PackageManager.GET_META_DATA) != null;
    }

    /**
     * Shows if app with given package name is system installed on this device.
     *
     * @param context     Context for accessing package manager.
     * @param packageName Package name of app that we want to check.
     * @return True if app is installed on this device as a part of operating system. False otherwise.
     */
    public static boolean isAppSystem(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // Only FLAG_SYSTEM is checked, so updated system apps still count because they keep
            // that flag. A missing package returns false.
            return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        } catch (PackageManager.NameNotFoundException e) {
            LH.utils.d(e, "Can't find app with package name " + packageName);
            return false;
        }
    }
}
