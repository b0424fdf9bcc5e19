/*
 * Sealed outcome of secondary authentication setup, parcelable so it can travel in an Intent:
 * either the chosen type on success or an error code.
 */
package com.evtevo.authenticator.authentication

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

sealed class SecondaryAuthenticationSetupResult : Parcelable {
    @Parcelize
    data class Success(val authType: SecondaryAuthenticationType) : SecondaryAuthenticationSetupResult()

    @Parcelize
    data class Error(val errorCode: ErrorCode) : SecondaryAuthenticationSetupResult() {
        enum class ErrorCode {
            CANCELED,
            INTERNAL_ERROR
        }
    }
}
