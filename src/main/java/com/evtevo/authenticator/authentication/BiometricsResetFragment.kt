/*
 * Shows the screen for changing the secondary authentication choice and reports the user's pick to
 * the host activity, which must implement ResetCallBack. onViewCreated reads Arguments from the
 * fragment's Bundle, loads the theme accent colour, then changes the layout. It hides the
 * biometric row when biometrics are unavailable, and marks it as the current selection when
 * authType is Biometric. Turning the switch on calls onResetComplete with Biometric success. The
 * PIN button calls onSwitchType with a header chosen from authType.
 */
package com.evtevo.authenticator.authentication

import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.pritario.analytics.AnalyticsCollector
import com.pritario.analytics.logScreen
import com.evtevo.authenticator.R
import com.evtevo.authenticator.styledAttrs
import kotlinx.parcelize.Parcelize

class BiometricsResetFragment : Fragment(R.layout.fragment_biometrics_reset) {
    /**
     * Stored in the Bundle under EXTRA_ARGUMENTS by newInstance. authType is the type currently in
     * use; with canBiometricAuthenticate false, the biometric row is hidden.
     */
    @Parcelize
    data class Arguments(
        val featureName: String,
        val authType: SecondaryAuthenticationType = SecondaryAuthenticationType.None,
        val canBiometricAuthenticate: Boolean = false
    ) : Parcelable

    /**
     * Stays 0 until AccentColorReader sets it during onViewCreated.
     */
    @ColorInt
    private var accentColor = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was built with newInstance(null), because no Arguments
        // were stored.
        val args = requireArguments()
            .getParcelable<Arguments>(EXTRA_ARGUMENTS)!!

        // This must run before the Biometric branch below, which paints text with accentColor; run
        // later, that text would get colour 0, which is transparent.
        requireContext().styledAttrs(intArrayOf(R.attr.colorAccent), AccentColorReader())

        if (!args.canBiometricAuthenticate) {
            view.findViewById<ConstraintLayout>(R.id.view_biometric_toggle).visibility = View.GONE
            view.findViewById<View>(R.id.items_divider).visibility = View.GONE
        }

        // With biometrics already in use, a check icon replaces the switch so it cannot be turned
        // on again, and the PIN button is relabelled to offer a switch.
        if (args.authType == SecondaryAuthenticationType.Biometric) {
            view.findViewById<ImageView>(R.id.fingerprint_check_icon).visibility = View.VISIBLE
            view.findViewById<SwitchCompat>(R.id.fingerprint_switch).visibility = View.GONE

            view.findViewById<TextView>(R.id.fingerprint_details_tv).apply {
                text = resources.getString(R.string.authenticator_reset_current_selection)
                setTextColor(accentColor)
            }
            view.findViewById<TextView>(R.id.pin_details_tv).visibility = View.GONE

            view.findViewById<TextView>(R.id.pin_launch_btn).apply {
                text = this@BiometricsResetFragment.resources.getString(R.string.authenticator_reset_switch_to_pin)
            }
        }

        // The listener is attached even when the switch was hidden above.
        view.findViewById<SwitchCompat>(R.id.fingerprint_switch).apply {
            setOnCheckedChangeListener { _, isChecked -> onBiometricToggled(isChecked) }
        }
        view.findViewById<TextView>(R.id.pin_launch_btn).apply {
            setOnClickListener { onPinLaunchClicked(args, this) }
        }

        (Provider.analyticsDispatcher as AnalyticsCollector).logScreen("authenticator:biometrics reset")
    }

    /**
     * Turning the switch off does nothing; only turning it on reports a result. The cast throws
     * ClassCastException if the activity does not implement ResetCallBack.
     */
    private fun onBiometricToggled(isChecked: Boolean) {
        if (isChecked) {
            (requireActivity() as ResetCallBack).onResetComplete(
                SecondaryAuthenticationType.Biometric,
                SecondaryAuthenticationResult.Success(
                    SecondaryAuthenticationType.Biometric
                )
            )
        }
    }

    private fun onPinLaunchClicked(args: Arguments, v: View) {
        // For example, authType Biometric gives the setup PIN header, while None or Pin gives the
        // reset PIN header.
        val headerMessage = if (args.authType == SecondaryAuthenticationType.Biometric)
            R.string.authenticator_setup_pin_header
        else
            R.string.authenticator_reset_pin_header
        (requireActivity() as ResetCallBack).onSwitchType(
            SecondaryAuthenticationType.Pin,
            headerMessage
        )
    }

    /**
     * Passed to styledAttrs as the callback that receives the resolved attributes; it is an inner
     * class so it can write the fragment's accentColor.
     */
    private inner class AccentColorReader : (TypedArray) -> Unit {
        override operator fun invoke(styledAttrs: TypedArray) {
            accentColor = styledAttrs.accentColor
        }

        /**
         * Index 0 matches the only attribute requested, colorAccent; the value falls back to 0 if
         * that attribute is not resolved.
         */
        private val TypedArray.accentColor: Int
            @ColorInt
            get() = getColor(0, 0)
    }

    companion object {
        /**
         * With null args no arguments are set, and onViewCreated then fails.
         */
        fun newInstance(args: Arguments?): BiometricsResetFragment {
            return BiometricsResetFragment().apply {
                if (args != null) {
                    arguments = Bundle().apply {
                        putParcelable(EXTRA_ARGUMENTS, args)
                    }
                }
            }
        }
    }
}
