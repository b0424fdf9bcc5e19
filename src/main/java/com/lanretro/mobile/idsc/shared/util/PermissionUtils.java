package com.lanretro.mobile.idsc.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * PermissionUtils will be used for all run-time permission checking
 */
public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();
    // Singleton instance.
    private static PermissionUtils instance;

    /**
     * Private constructor for singleton behavior .
     */
    private PermissionUtils() {

    }

    /**
     * Gets the singleton instance of PermissionUtils.
     * @return the singleton instance of PermissionUtils.
     */
    public static synchronized PermissionUtils getInstance() {
        // synchronized keeps two threads from each creating an instance.
        if (instance == null) {
            instance = new PermissionUtils();
        }

        return instance;
    }

    public static void showAppInfoSettings(Context context, String message) {
        // Opens this app's page in system settings; NEW_TASK is set because the context may not be
        // an Activity. The toast appears after the settings screen is started.
        Intent appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        appDetailsIntent.addCategory("android.intent.category.DEFAULT");
        appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appDetailsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(appDetailsIntent);
        Toast.makeText(context,
                message,
                Toast.LENGTH_LONG).show();
    }

    /**
     *  Utility method to check whether if permission is granted to the caller.
     *  On Android APIs prior to Android M, permissions are granted at install time.
     * @param context Context where permission is checked.
     * @param permission Permission to be checked.
     * @return true if permission is granted already ; otherwise false.
     */
    public boolean hasSelfPermission(@NonNull Context context, @NonNull String permission) {
        // From Marshmallow on the runtime grant state is checked; before it, being declared in the
        // manifest counts as granted.
        if (Utils.isMarshMallowAndAbove()) {
            return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        else
            return isPermissionInManifest(context, permission);
    }

    /**
     *  Utility method to check whether permission has already been declared
     *  in manifest file.
     *  On Android APIs prior to Android M, permissions are granted at install time.
     * @param context Context.
     * @param permission Permission to be checked.
     * @return true if permission is granted already ; otherwise false.
     */
    public boolean isPermissionInManifest(@NonNull Context context, @NonNull String permission) {
        String[] requestedPermissions;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo.requestedPermissions;
            for (String p : requestedPermissions) {
                // Exact, case-sensitive match on the full permission name.
                if (p.equals(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and reported as not granted.
            SentryLogcatAdapter.e(TAG, "hasSelfPermission() NameNotFoundException: " + e);
        }
        return false;
    }

    /**
     *  Utility method to request the permissions.
     *  @param activity the activity to handle request result.
     *  @param permissions the requested permissions.
     *  @param requestCode application specific request code to match with a result reported to OnRequestPermissionsResultCallback.onRequestPermissionsResult(int, String[], int[]).
     */
    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Results come back to the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     *  Utility method to check whether to show user the explanation to request permissions
     *  explicitly.
     *  @param activity the activity which is requesting the permission.
     *  @param permission the permission which is being requested.
     *  @return true if you should show an explanation.
     */
    public boolean shouldShowPermissionRationale(@NonNull Activity activity, @NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     *  Requests permissions to be granted to this application. These permissions
     *  must be requested in your manifest, they should not be granted to your app,
     *  and they should have protection level.
     *  <strong>Note: The permissions will be requested also for previous API revisions in
     *  which the permissions were not present, even though the user will not be prompted
     *  about them as they are granted at install time.</strong>
     *  @param fragment the fragment to be used to request permission.
     *  @param permissions the permission which is being requested.
     *  @param requestCode application specific request code to match with a result
     *    reported to {@link Fragment#onRequestPermissionsResult(int, String[], int[])}.
     */
    public void requestPermissions(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode) {
        // Results go to the fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(permissions, requestCode);
    }
}
