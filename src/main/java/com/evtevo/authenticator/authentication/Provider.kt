/*
 * Central factory for the module's collaborators, so callers obtain them here instead of
 * constructing them directly.
 */
package com.evtevo.authenticator.authentication

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.pritario.analytics.AnalyticsDispatcher

internal object Provider {

    /**
     * Resolved through getInstance on every read.
     */
    val analyticsDispatcher: AnalyticsDispatcher
        get() = AnalyticsDispatcher.getInstance()

    fun getBiometricPrompt(fragment: Fragment, callback: BiometricPrompt.AuthenticationCallback)
            = BiometricPrompt(fragment, callback)

    /**
     * A getter, so every read returns a new, empty builder.
     */
    val biometricPromptInfoBuilder: BiometricPrompt.PromptInfo.Builder
        get() = BiometricPrompt.PromptInfo.Builder()

    /**
     * Each call builds a new PINManager for the given context.
     */
    fun getPINManager(context: Context) = PINManager(context)

    fun getSecondaryAuthenticationManager(context: Context) = SecondaryAuthenticationManager(context)

}
