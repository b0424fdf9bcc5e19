/*
 * Every getter first calls shouldUseDebugPreferences, which needs both a debug build and the
 * useDebugPreferences switch. Single values therefore take effect only while that switch is on.
 */
package com.lanretro.mobile.idsafe.util

import android.content.Context
import com.lanretro.mobile.idsafe.BuildConfig

/**
 * Developer overrides of the security check (root state, days left, warning banner), read from the
 * "debug_preferences" file. They apply in debug builds only; a release build always answers from
 * the real checks.
 */
class DebugPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("debug_preferences", Context.MODE_PRIVATE)

    fun shouldUseDebugPreferences(): Boolean =
        BuildConfig.DEBUG && prefs.getBoolean("useDebugPreferences", false)

    fun isRooted(): Boolean = shouldUseDebugPreferences() && prefs.getBoolean("isRooted", false)

    /**
     * Null means no override. A stored value, even 0, is returned as it is.
     */
    fun daysLeft(): Int? =
        if (shouldUseDebugPreferences() && prefs.contains("daysLeft")) prefs.getInt("daysLeft", 0) else null

    fun forceShowWarningBanner(): Boolean =
        shouldUseDebugPreferences() && prefs.getBoolean("forceShowWarningBanner", false)
}
