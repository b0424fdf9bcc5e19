/*
 * Keeps at most one pending guide in private preferences, written by launchGuide and cleared by
 * checkAndShowBackToAppGuide. Deciding whether the permission is granted is left to the caller;
 * the check only compares the pending guide.
 */
package com.lanretro.mobile.idsafe.permission

import android.content.Context
import android.widget.Toast
import com.lanretro.mobile.idsafe.R

/**
 * Guides the user through a system permission screen: launchGuide shows what to turn on there and
 * remembers the guide; once the permission is seen granted, checkAndShowBackToAppGuide tells the user
 * to come back to the app, once.
 */
object GuidedPermissionRequest {

    private const val PREFS_NAME = "guided_permission_request"
    private const val KEY_PENDING_GUIDE = "pending_guide"

    enum class PermissionGuide(val guideText: Int) {
        ACCESSIBILITY(R.string.app_guide_accessibility),
        AUTOFILL(R.string.app_guide_autofill),
        DRAW_OVER_APPS(R.string.app_guide_draw_over_apps)
    }

    fun launchGuide(context: Context, guide: PermissionGuide) {
        // A new launch overwrites any guide still pending.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_PENDING_GUIDE, guide.name).apply()
        // The application context lets the toast stay up while the user moves to the settings
        // screen.
        Toast.makeText(context.applicationContext, guide.guideText, Toast.LENGTH_LONG).show()
    }

    fun checkAndShowBackToAppGuide(context: Context, guide: PermissionGuide) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // No pending guide, or a different guide, returns without a message.
        if (prefs.getString(KEY_PENDING_GUIDE, null) != guide.name) {
            return
        }
        // Cleared before the toast, so repeated checks show the back-to-app message only once per
        // launch.
        prefs.edit().remove(KEY_PENDING_GUIDE).apply()
        Toast.makeText(context.applicationContext, R.string.app_guide_back_to_app, Toast.LENGTH_LONG).show()
    }
}
