package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.WritableMap
import com.lanretro.vault.data.VaultDataObject
import io.sentry.android.core.SentryLogcatAdapter

/**
 * Converts a single login to a map, or returns null if it cannot be parsed.
 */
internal suspend fun parseLoginCoroutine(wrapper: VaultWrapper, login: VaultDataObject.Login): WritableMap? {
    // Only IllegalStateException is caught and logged; other exceptions propagate and cancel the
    // sibling conversions.
    return try {
        wrapper.loginToMap(login)
    } catch (ex: IllegalStateException) {
        SentryLogcatAdapter.e("Error parsing Logins", ex.localizedMessage)
        null
    }
}
