/*
 * Tracks and requests the permission to post notifications, then reports the outcome to React
 * Native and to one caller-supplied listener. requestPermissionOrOpenSettings either shows the
 * runtime prompt with request code 203 or opens the app's system settings page. A prompt answer
 * arrives through onRequestPermissionsResult. A trip to settings sets a waiting flag in
 * DataHolder, and onAppResume checks that flag when the user comes back. Both routes end in
 * notifyPermissionResult, which consumes pendingListener. A preference flag records when prompting
 * should stop and settings should be used instead.
 */
package com.lanretro.mobile.idsafe.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager
import com.lanretro.mobile.idsafe.wrapper.SettingsWrapper
import com.lanretro.mobile.idsc.shared.util.PermissionUtils

object NotificationPermissionUtils {

    /**
     * Each completed request calls at most one of these, after which the listener is dropped.
     */
    interface NotificationPermissionListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    /**
     * Holds only one listener, so a new request replaces an earlier one that was never notified.
     */
    private var pendingListener: NotificationPermissionListener? = null

    /**
     * On API 33 and above this reads a persisted flag that defaults to true until
     * setCannotRequestPermissionAnymore stores false. Below 33 it always returns false, which
     * sends callers to the settings page.
     */
    fun canRequestPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sp: SharedPreferences = context.getSharedPreferences("notificationPermission.pref", Context.MODE_PRIVATE)
            sp.getBoolean("canRequestPermission", true)
        } else {
            false
        }
    }

    /**
     * Below API 33 there is no runtime permission, so this checks whether notifications are
     * enabled for the app.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionUtils = PermissionUtils.getInstance()
            permissionUtils.hasSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * Acts only after openAppSettings has set the waiting flag. When the user returns from
     * settings, it reports the current permission state once.
     */
    fun onAppResume(context: Context) {
        val isWaitingForPermission = DataHolder.getInstance().retrieve("is_waiting_for_notification_permission") as? Boolean ?: false
        if (isWaitingForPermission) {
            val hasPermission = hasNotificationPermission(context)
            notifyPermissionResult(hasPermission)
            // Clearing the flag after notifying stops later resumes from reporting again.
            DataHolder.getInstance().save("is_waiting_for_notification_permission", false)
            if (hasPermission) {
                PingImplement.getInstance().incrementByOne(context, "remote_unlock_notification_permission_granted")
            }
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Matches the code passed in requestNotificationPermission; other request codes are
            // ignored.
            203 -> {
                // Only the first entry is checked because a single permission is requested.
                if (permissions.isNotEmpty() && permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS, ignoreCase = true) &&
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    notifyPermissionResult(true)
                    PingImplement.getInstance().incrementByOne(activity, "remote_unlock_notification_permission_granted")
                } else {
                    // If no rationale is to be shown after a denial, prompting stops for good.
                    // Later requestPermissionOrOpenSettings calls then open settings.
                    if (!shouldShowRationale(activity)) {
                        setCannotRequestPermissionAnymore(activity)
                    }
                    notifyPermissionResult(false)
                    PingImplement.getInstance().incrementByOne(activity, "remote_unlock_notification_permission_denied")
                }
            }
        }
    }

    fun requestPermissionOrOpenSettings(activity: Activity, listener: NotificationPermissionListener) {
        if (canRequestPermission(activity)) {
            requestNotificationPermission(activity, listener)
        } else {
            pendingListener = listener
            openAppSettings(activity)
        }
    }

    /**
     * Below API 33 with notifications disabled, the listener stays pending until onAppResume. If
     * notifications are already enabled, the listener is called right away.
     */
    fun requestNotificationPermission(activity: Activity, listener: NotificationPermissionListener) {
        pendingListener = listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionUtils = PermissionUtils.getInstance()
            permissionUtils.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                203
            )
        } else {
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                openAppSettings(activity)
            } else {
                notifyPermissionResult(true)
            }
        }
    }

    private fun shouldShowRationale(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionUtils = PermissionUtils.getInstance()
            permissionUtils.shouldShowPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            false
        }
    }

    /**
     * Nothing in this object sets the flag back to true.
     */
    fun setCannotRequestPermissionAnymore(context: Context) {
        val sp: SharedPreferences = context.getSharedPreferences("notificationPermission.pref", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("canRequestPermission", false)
        }
    }

    /**
     * The waiting flag is set before the settings screen starts so that onAppResume knows to
     * report on return.
     */
    fun openAppSettings(context: Context) {
        DataHolder.getInstance().save("is_waiting_for_notification_permission", true)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    /**
     * Sends the React Native event first, whatever the outcome. A failure to get or use the
     * wrapper is swallowed so the listener is still notified.
     */
    private fun notifyPermissionResult(granted: Boolean) {
        try {
            // Notify React Native of the settings change.
            val settingsWrapper = ReactWrapperManager.getWrapper(SettingsWrapper::class.java)
            settingsWrapper.sendSettingsChangeEvent()
        } catch (_: Exception) {
            // Ignore
        }

        if (granted) {
            pendingListener?.onPermissionGranted()
        } else {
            pendingListener?.onPermissionDenied()
        }

        // Cleared so that a later resume or request result cannot call the same listener twice.
        pendingListener = null
    }
}
