/*
 * Shows a screen with a title and an image, and runs an AndroidX strong-biometric prompt each time
 * the fragment resumes and whenever its button is tapped. newInstance parcels the Arguments into
 * the fragment bundle, and onCreate unpacks them; that must happen before onViewCreated or
 * buildPromptInfo reads them. The inner callback turns a success, or any error other than cancel
 * or timeout, into a SecondaryAuthenticationResult passed to setResult with the host activity.
 * Cancels and timeouts are only logged, so the screen stays up for a retry. The prompt builder,
 * prompt factory and analytics all come from Provider.
 */
package com.evtevo.authenticator.authentication

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.pritario.analytics.logScreen
import com.evtevo.authenticator.R
import com.lanretro.symlog.SymLog
import kotlinx.parcelize.Parcelize

class BiometricsAuthenticationFragment : Fragment(R.layout.fragment_biometrics_authentication) {

    private inner class BiometricAuthCallback : BiometricPrompt.AuthenticationCallback() {

        /**
         * If the fragment is no longer attached, activity is null and the result is silently
         * dropped.
         */
        private fun showResult(result: SecondaryAuthenticationResult) {
            activity?.let {
                setResult(it, result)
            }
        }

        override fun onAuthenticationError(errorCode: Int, errorString: CharSequence) {
            super.onAuthenticationError(errorCode, errorString)
            SymLog.d("BiometricsAuthenticationFragment", "onAuthenticationError errorCode=[$errorCode], errorString=[$errorString]")

            // For example, ERROR_USER_CANCELED is only logged, while ERROR_LOCKOUT matches no
            // listed case and is reported as BiometricError(ERROR_LOCKOUT).
            when (errorCode) {
                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                BiometricPrompt.ERROR_CANCELED,
                BiometricPrompt.ERROR_USER_CANCELED -> SymLog.d("BiometricsAuthenticationFragment", "user canceled authentication dialog")

                BiometricPrompt.ERROR_TIMEOUT -> SymLog.d("BiometricsAuthenticationFragment", "user did not authenticate in time")

                else -> showResult(SecondaryAuthenticationResult.Error.BiometricError(errorCode))
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            showResult(SecondaryAuthenticationResult.Success(SecondaryAuthenticationType.Biometric))
        }
    }

    @Parcelize
    data class Arguments(
        val title: String,
        @DrawableRes val image: Int,
        val biometricPrompt: BiometricPrompt
    ) : Parcelable {

        /**
         * Inside Arguments this nested class shadows the AndroidX BiometricPrompt, while
         * buildPromptInfo still refers to the AndroidX type.
         */
        @Parcelize
        data class BiometricPrompt(
            val title: String,
            val subtitle: String? = null,
            val description: String? = null,
            val negativeButtonText: String? = null,
            val isConfirmationRequired: Boolean = false
        ) : Parcelable
    }

    private lateinit var arguments: Arguments
    private val authCallback = BiometricAuthCallback()

    private fun buildPromptInfo(): BiometricPrompt.PromptInfo = Provider
        .biometricPromptInfoBuilder
        .apply {
            arguments.biometricPrompt.let {
                setTitle(it.title)
                setSubtitle(it.subtitle)
                setDescription(it.description)
                // AndroidX needs non-empty negative text when device credentials are not allowed,
                // so a missing value falls back to the string resource.
                setNegativeButtonText(it.negativeButtonText ?: getString(R.string.authenticator_authenticate_prompt_negative_text))
                setConfirmationRequired(false)
            }
            setAllowedAuthenticators(BIOMETRIC_STRONG)
        }
        .build()

    private fun showBiometricPrompt() {
        Provider.getBiometricPrompt(this, authCallback).authenticate(buildPromptInfo())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance(null) adds no bundle, so requireArguments() throws here; the !! also fails
        // if the key is absent.
        arguments = requireArguments().getParcelable<Arguments>("EXTRA_ARGUMENTS")!!
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning from the background prompts the user again.
        showBiometricPrompt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.authenticator_biometrics_authentication_title).text = arguments.title
        view.findViewById<ImageView>(R.id.authenticator_biometrics_authentication_image).setImageResource(arguments.image)

        view.findViewById<Button>(R.id.authenticator_biometrics_authentication_button).setOnClickListener {
            showBiometricPrompt()
        }

        Provider.analyticsDispatcher.logScreen("authenticator:biometrics authentication")
    }

    companion object {
        /**
         * The arguments go under the same "EXTRA_ARGUMENTS" key that onCreate reads.
         */
        fun newInstance(arguments: Arguments?): BiometricsAuthenticationFragment {
            return BiometricsAuthenticationFragment().apply {
                if (arguments != null) {
                    setArguments(Bundle().apply {
                        putParcelable("EXTRA_ARGUMENTS", arguments)
                    })
                }
            }
        }
    }
}
