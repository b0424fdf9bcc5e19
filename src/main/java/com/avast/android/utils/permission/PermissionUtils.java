package com.avast.android.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.avast.android.utils.LH;

/**
 * Handles requested permissions in checked for the existence both in Android Manifests and granted runtime permissions.
 * We assume that if certain permission is missing in the Manifest, it must be missing in the runtime as well.
 * So this utils class checks only for this case and does not distinguish runtime and manifest permissions
 * to avoid even more complicated code and No permission check failure after Android M for applications
 * built for the previous API levels.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when at least one activity resolves the intent.
     */
    public static boolean hasActivitiesToHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean hasClassAvailable(@NonNull String className) {
        try {
            // Loading the class also runs its static initializers; only ClassNotFoundException
            // maps to false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            LH.utils.v(e, "Class not found: " + className);
            return false;
        }
    }

    public static boolean hasFeature(@NonNull Context context, @NonNull String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * Checks the permission via {@link PermissionChecker} only, without special access handling.
     */
    public static boolean hasLegacyPermission(@NonNull Context context, @NonNull String permission) {
        // Special access permissions such as SYSTEM_ALERT_WINDOW are not redirected here, unlike
        // hasRuntimePermission.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Equals to  calling {@link PermissionUtils#hasRuntimePermission(Context, String)}.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return hasRuntimePermission(context, permission);
    }

    /**
     * @throws InsufficientPermissionException if permission is missing
     */
    public static void hasPermissionOrThrow(@NonNull Context context, @NonNull String permission, String message)
            throws InsufficientPermissionException {
        // Throws with RUNTIME_PERMISSION as type and the permission name as detail; message may be
        // null.
        if (!hasRuntimePermission(context, permission)) {
            throw new InsufficientPermissionException(message,
                    InsufficientPermissionException.PermissionType.RUNTIME_PERMISSION, permission);
        }
    }

    public static boolean hasRuntimePermission(@NonNull Context context, @NonNull String permission) {
        // Permissions which have "special access" cannot be requested via system runtime permissions dialogs
        // but via the dedicated settings screens only. So for them we have redirected permission check
        // to some different methods.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // These permissions are granted in dedicated settings screens, so checkSelfPermission
            // would not reflect them.
            return MarshmallowPermissionUtils.hasSystemOverlayPermission(context);
        } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return MarshmallowPermissionUtils.hasWriteSettingsPermission(context);
        }
        // PermissionChecker also reports app op denials, not only the manifest grant.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * @return always true
     * @deprecated always returns true
     */
    @Deprecated
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    public static boolean usesRuntimePermissions() {
        // Kept for callers; the annotation tells lint this stands for an SDK check at M or above.
        return true;
    }
}
