/*
 * Launches SecondaryAuthenticationActivity with a configuration and turns its reply into a
 * SecondaryAuthenticationResult. A result code other than RESULT_OK, a missing intent or extras,
 * or a missing "extra_result" all become a GeneralError with INTERNAL_ERROR, so callers always
 * receive a result.
 */
package com.evtevo.authenticator.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class PerformSecondaryAuthentication : ActivityResultContract<SecondaryAuthenticationConfiguration, SecondaryAuthenticationResult>() {

    override fun createIntent(context: Context, configuration: SecondaryAuthenticationConfiguration): Intent {
        val starter = Intent(context, SecondaryAuthenticationActivity::class.java)
        // The activity is expected to read the configuration under "extra_key_configuration".
        starter.putExtra("extra_key_configuration", configuration)
        return starter
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SecondaryAuthenticationResult {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.extras != null) {
            // Extras exist but hold no parcelable under "extra_result", so the fallback applies
            // here too.
            return intent.extras?.getParcelable<SecondaryAuthenticationResult>("extra_result") ?: SecondaryAuthenticationResult.Error.GeneralError(SecondaryAuthenticationResult.Error.GeneralError.GeneralErrorCode.INTERNAL_ERROR)
        }

        return SecondaryAuthenticationResult.Error.GeneralError(SecondaryAuthenticationResult.Error.GeneralError.GeneralErrorCode.INTERNAL_ERROR)
    }
}
