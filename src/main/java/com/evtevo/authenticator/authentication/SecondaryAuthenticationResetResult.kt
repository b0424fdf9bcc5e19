/*
 * Models the outcome of resetting secondary authentication as one parcelable sealed hierarchy: a
 * success carrying the auth type, verification errors split into general, biometric and PIN
 * causes, and setup errors. The internal companion turns verification results and setup results
 * into this single type, carrying error codes across by enum constant name.
 */
package com.evtevo.authenticator.authentication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class SecondaryAuthenticationResetResult: Parcelable {
    @Parcelize
    data class Success(val authType: SecondaryAuthenticationType): SecondaryAuthenticationResetResult()

    /**
     * Each subclass fixes authType itself: None for general errors, Biometric for biometric errors
     * and Pin for PIN errors.
     */
    sealed class VerifyError(val authType: SecondaryAuthenticationType): SecondaryAuthenticationResetResult() {
        @Parcelize
        data class GeneralError(val errorCode: GeneralErrorCode): VerifyError(SecondaryAuthenticationType.None) {
            enum class GeneralErrorCode {
                NOT_SET_UP,
                INTERNAL_ERROR
            }
        }
        /**
         * The integer code is copied through unchanged from the verification result.
         */
        @Parcelize
        data class BiometricError(val errorCode: Int): VerifyError(SecondaryAuthenticationType.Biometric)
        @Parcelize
        data class PinError(val errorCode: PinErrorCode): VerifyError(SecondaryAuthenticationType.Pin) {
            enum class PinErrorCode {
                TOO_MANY_INCORRECT_ATTEMPTS,
                CANCELED,
            }
        }
    }

    @Parcelize
    data class SetupError(val errorCode: ErrorCode): SecondaryAuthenticationResetResult() {
        enum class ErrorCode {
            CANCELED,
            INTERNAL_ERROR
        }
    }

    internal companion object {
        internal fun convertFromSecondaryAuthenticationResult(result: SecondaryAuthenticationResult): SecondaryAuthenticationResetResult {
            // Enum codes are matched with valueOf on the source constant's name, so every source
            // constant needs a same-named constant here or valueOf throws
            // IllegalArgumentException; for example, a PIN error named CANCELED becomes
            // PinErrorCode.CANCELED.
            return when(result) {
                is SecondaryAuthenticationResult.Error.BiometricError -> VerifyError.BiometricError(result.errorCode)
                is SecondaryAuthenticationResult.Error.GeneralError -> VerifyError.GeneralError(VerifyError.GeneralError.GeneralErrorCode.valueOf(result.errorCode.name))
                is SecondaryAuthenticationResult.Error.PinError -> VerifyError.PinError(VerifyError.PinError.PinErrorCode.valueOf(result.errorCode.name))
                is SecondaryAuthenticationResult.Success -> Success(result.authType)
            }
        }

        /**
         * Setup errors reuse the same name-based mapping into SetupError.ErrorCode, while a setup
         * success keeps its auth type.
         */
        internal fun convertFromSecondaryAuthenticationSetupResult(result: SecondaryAuthenticationSetupResult): SecondaryAuthenticationResetResult {
            return when(result) {
                is SecondaryAuthenticationSetupResult.Error -> SetupError(SetupError.ErrorCode.valueOf(result.errorCode.name))
                is SecondaryAuthenticationSetupResult.Success -> Success(result.authType)
            }
        }
    }
}
