/*
 * Stores which secondary authentication type the user chose, in private shared preferences, and
 * reports whether a strong biometric can be used right now. The type is read fresh from
 * preferences on every access. A stored Pin type is checked against the PIN manager, so it reads
 * back as None once no PIN is saved.
 */
package com.evtevo.authenticator.authentication

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG

/**
 * Keeps which secondary authentication the user set up and tells whether it can be used.
 */
class SecondaryAuthenticationManager(private val context: Context) {

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var authenticationType: SecondaryAuthenticationType
        get() {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant.
            // An absent key falls back to None.
            val type = SecondaryAuthenticationType.valueOf(
                preferences.getString(KEY_TYPE, null) ?: SecondaryAuthenticationType.None.name
            )
            // A PIN type whose PIN was cleared is no longer set up.
            if (type == SecondaryAuthenticationType.Pin && !Provider.getPINManager(context).isPinSaved) {
                return SecondaryAuthenticationType.None
            }
            return type
        }
        set(value) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next read already sees the new type.
            preferences.edit().putString(KEY_TYPE, value.name).apply()
        }

    /**
     * True only when the BIOMETRIC_STRONG check returns BIOMETRIC_SUCCESS. Any other status, such
     * as no hardware or nothing enrolled, gives false.
     */
    val canBiometricAuthenticate: Boolean
        get() = BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS

    companion object {
        private const val PREFERENCES_NAME = "authenticatorSecondaryAuthentication"
        private const val KEY_TYPE = "keyAuthenticationType"
    }
}
