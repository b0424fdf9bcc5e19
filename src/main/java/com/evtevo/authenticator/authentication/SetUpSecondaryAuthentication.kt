/*
 * Activity result contract that launches SecondaryAuthenticationSetupActivity with a configuration
 * and turns its reply into a setup result. The configuration goes in under one extra key, and the
 * result is read back from a different one.
 */
package com.evtevo.authenticator.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class SetUpSecondaryAuthentication : ActivityResultContract<SecondaryAuthenticationSetupConfiguration, SecondaryAuthenticationSetupResult>() {
    override fun createIntent(
        context: Context,
        configuration: SecondaryAuthenticationSetupConfiguration
    ): Intent {
        val intent = Intent(context, SecondaryAuthenticationSetupActivity::class.java)
        intent.putExtra("extra_key_configuration", configuration)
        return intent
    }

    /**
     * A non-OK result code, including a cancel, maps to INTERNAL_ERROR. So does an OK reply that
     * lacks the result extra, so callers always get a non-null result.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): SecondaryAuthenticationSetupResult {
        if (resultCode == Activity.RESULT_OK) {
            val value = intent?.extras?.getParcelable(
                "extra_result") as SecondaryAuthenticationSetupResult?
            return value ?: SecondaryAuthenticationSetupResult.Error(
                SecondaryAuthenticationSetupResult.Error.ErrorCode.INTERNAL_ERROR
            )
        } else {
            return SecondaryAuthenticationSetupResult.Error(
                SecondaryAuthenticationSetupResult.Error.ErrorCode.INTERNAL_ERROR
            )
        }
    }
}
