/*
 * Sealed, parcelable set of outcomes, so a receiver can branch exhaustively on Success and the
 * three Error kinds and read the code each one carries across an Intent.
 */
package com.evtevo.authenticator.authentication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Outcome of a secondary authentication, returned to the caller as the "extra_result" extra.
 */
sealed class SecondaryAuthenticationResult : Parcelable {
    @Parcelize
    data class Success(val authType: SecondaryAuthenticationType) : SecondaryAuthenticationResult()

    sealed class Error : SecondaryAuthenticationResult() {
        @Parcelize
        data class GeneralError(val errorCode: GeneralErrorCode) : Error() {
            enum class GeneralErrorCode {
                NOT_SET_UP,
                INTERNAL_ERROR
            }
        }

        /**
         * Holds a plain Int rather than an enum like the other errors, so nothing here limits
         * which values it takes.
         */
        @Parcelize
        data class BiometricError(val errorCode: Int) : Error()

        @Parcelize
        data class PinError(val errorCode: PinErrorCode) : Error() {
            enum class PinErrorCode {
                TOO_MANY_INCORRECT_ATTEMPTS,
                CANCELED,
            }
        }
    }
}
