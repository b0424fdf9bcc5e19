/*
 * Hosts secondary authentication. onCreate reads the configuration from the intent, asks the
 * manager which type is set up and places the matching fragment; missing configuration or no type
 * set up ends the screen with an error at once. Every outcome goes through the top-level
 * setResult, which the fragments call too, so success and each error differ only in the
 * SecondaryAuthenticationResult under extra_result.
 */
package com.evtevo.authenticator.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evtevo.authenticator.R
import com.evtevo.authenticator.databinding.ActivitySecondaryAuthenticationBaseBinding

/**
 * Key of the fragments' arguments in their argument bundle.
 */
internal const val EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS"

/**
 * Returns [result] to the caller of the authentication screen and closes it.
 */
internal fun setResult(activity: Activity, result: SecondaryAuthenticationResult) {
    // RESULT_OK is used for errors as well; the caller tells outcomes apart by the result object.
    activity.setResult(Activity.RESULT_OK, Intent().putExtra("extra_result", result))
    // Finishing right away means any fragment calling this ends the whole screen.
    activity.finish()
}

/**
 * Authenticates the user with the secondary authentication set up: the biometric prompt or the
 * PIN. Started by [PerformSecondaryAuthentication].
 */
class SecondaryAuthenticationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySecondaryAuthenticationBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // After recreation the fragment manager restores the fragment already placed, so placing
        // it again would add a second one.
        if (savedInstanceState != null) return

        val configuration = intent.getParcelableExtra<SecondaryAuthenticationConfiguration>("extra_key_configuration")
        // Without a configuration nothing can be shown, so the screen ends with INTERNAL_ERROR.
        if (configuration == null) {
            setResult(this, SecondaryAuthenticationResult.Error.GeneralError(
                SecondaryAuthenticationResult.Error.GeneralError.GeneralErrorCode.INTERNAL_ERROR))
            return
        }
        // An exhaustive when over the three types, so each one either picks a fragment or ends the
        // screen.
        val fragment: Fragment = when (Provider.getSecondaryAuthenticationManager(this).authenticationType) {
            SecondaryAuthenticationType.Biometric -> BiometricsAuthenticationFragment.newInstance(
                BiometricsAuthenticationFragment.Arguments(configuration.title, configuration.image, configuration.biometricPrompt))
            SecondaryAuthenticationType.Pin -> PINAuthenticationFragment.newInstance(
                PINAuthenticationFragment.Arguments(configuration.title, configuration.image))
            // No authentication is set up, so nothing can be asked and NOT_SET_UP is returned.
            SecondaryAuthenticationType.None -> {
                setResult(this, SecondaryAuthenticationResult.Error.GeneralError(
                    SecondaryAuthenticationResult.Error.GeneralError.GeneralErrorCode.NOT_SET_UP))
                return
            }
        }
        // replace puts the chosen fragment in the container in place of whatever it held.
        supportFragmentManager.beginTransaction()
            .replace(R.id.authenticator_fragment_container_view, fragment)
            .commit()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back ends the screen with PinError CANCELED whichever fragment is showing.
        setResult(this, SecondaryAuthenticationResult.Error.PinError(
            SecondaryAuthenticationResult.Error.PinError.PinErrorCode.CANCELED))
    }
}
