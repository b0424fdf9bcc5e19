/*
 * Authenticates access to the vault with biometrics when the caller allows it and the device can
 * do it, and otherwise with a password dialog. authenticateVault stores the two callbacks in
 * object-level fields, then either starts a biometric attempt through a BiometricAuthListener or
 * shows the dialog at once. Both paths report back only through those stored fields. Because the
 * fields are shared, a second call replaces the callbacks of any attempt still pending.
 * authListener holds at most one registered listener, and a new biometric attempt removes the
 * previous one.
 */
package com.lanretro.mobile.idsafe.common

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.Callback
import com.lanretro.biometric.AuthenticationListener
import com.lanretro.biometric.AuthenticationResult
import com.lanretro.biometric.BiometricManager
import com.lanretro.biometric.exception.NoBiometricSupportedException
import com.lanretro.biometric.utils.BiometricUtils
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ui.PasswordProtectedItemDialog

/**
 * A utility class to handle authentication of vault, using biometrics or password.
 */
object AuthenticateVault {
    private var successCallback: Callback? = null
    private var failureCallback: Callback? = null
    private var authListener: BiometricAuthListener? = null

    /**
     * Handles one biometric attempt. It keeps the activity so it can fall back to the password
     * dialog, and the mode flag so it knows whether to send the settings-unlock ping.
     */
    private class BiometricAuthListener(private val activity: Activity, private val unlockSettingsMode: Boolean) : AuthenticationListener {

        /**
         * Any biometric error sends the user to the password dialog. The listener is then
         * unregistered, so it gets no further events.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            showPasswordDialog(activity, unlockSettingsMode)
            detachListener()
        }

        override fun onAuthenticationResult(authenticationResult: AuthenticationResult?) {
            // A null result is handled by the else branch, so it also falls back to the password
            // dialog.
            when (authenticationResult) {
                AuthenticationResult.SUCCESS -> {
                    if (unlockSettingsMode) {
                        PingImplement.getInstance().pinSettingsBiometricAuthSucceeded(activity)
                    }
                    successCallback?.invoke(true)
                    detachListener()
                }
                // A single failed match leaves the listener registered, so the biometric manager
                // can keep accepting retries until it reports an error or another result.
                AuthenticationResult.FAILED -> {
                    // Do nothing wait for number of retries to be exhausted.
                }
                else -> {
                    showPasswordDialog(activity, unlockSettingsMode)
                    detachListener()
                }
            }
        }

        /**
         * Also clears authListener, so the next authenticateWithBiometric call finds nothing to
         * remove.
         */
        private fun detachListener() {
            val biometricManager = getBiometricManager(activity)
            biometricManager?.removeAuthenticationListener(this)
            authListener = null
        }
    }

    private fun showPasswordDialog(activity: Activity, unlockSettingsMode: Boolean) {
        val passwordDialog = PasswordProtectedItemDialog(activity, unlockSettingsMode) { isAuthenticated: Boolean, exception: Exception? ->
            if (exception != null && failureCallback != null) {
                failureCallback?.invoke()
            } else {
                if (isAuthenticated && unlockSettingsMode) {
                    PingImplement.getInstance().pinSettingsPasswordAuthSucceeded(activity)
                }
                // The success callback also carries a rejection: it receives false when the
                // password did not authenticate.
                successCallback?.invoke(isAuthenticated)
            }
        }
        passwordDialog.showDialog()
    }

    private fun authenticateWithBiometric(activity: Activity, unlockSettingsMode: Boolean) {
        val biometricManager = getBiometricManager(activity)
        if (biometricManager == null) {
            showPasswordDialog(activity, unlockSettingsMode)
        } else {
            // Removes the listener from any earlier attempt, so an old listener cannot fire the
            // newly stored callbacks.
            authListener?.let {
                biometricManager.removeAuthenticationListener(it)
            }
            val listener = BiometricAuthListener(activity, unlockSettingsMode)
            authListener = listener
            biometricManager.authenticate(listener, null)
        }
    }

    /**
     * Turns "no biometric support" into null, which callers treat as a reason to use the password
     * dialog.
     */
    private fun getBiometricManager(context: Context): BiometricManager? =
        try {
            BiometricManager.getInstance(context)
        } catch (e: NoBiometricSupportedException) {
            null
        }

    fun authenticateVault(
        activity: Activity,
        successCallback: Callback?,
        failureCallback: Callback?,
        canUseBiometric: Boolean?,
        unlockSettingsMode: Boolean = false
    ) {
        this.successCallback = successCallback
        this.failureCallback = failureCallback
        // A null or false canUseBiometric goes straight to the password dialog, as does a device
        // that cannot authenticate.
        if (canUseBiometric == true && BiometricUtils.canAuthenticate(activity)) {
            authenticateWithBiometric(activity, unlockSettingsMode)
        } else {
            showPasswordDialog(activity, unlockSettingsMode)
        }
    }
}
