package com.evtevo.authenticator.authentication

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

/**
 * What the authentication screen shows: its title and image, and the texts of the biometric
 * prompt.
 */
@Parcelize
data class SecondaryAuthenticationConfiguration(
    val title: String,
    @DrawableRes val image: Int,
    val biometricPrompt: BiometricsAuthenticationFragment.Arguments.BiometricPrompt
) : Parcelable

/**
 * What the setup screen shows: its image and the PIN setup title.
 */
@Parcelize
data class SecondaryAuthenticationSetupConfiguration(
    @DrawableRes val image: Int? = null,
    val title: String? = null
) : Parcelable
