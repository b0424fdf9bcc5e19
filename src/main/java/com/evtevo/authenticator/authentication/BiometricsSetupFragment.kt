/*
 * Shows the biometric setup screen with an optional image and two actions, each reported to the
 * host activity through SetupCallBack. "Use PIN" asks to switch to PIN authentication, and confirm
 * reports Biometric setup as successful. Arguments must be supplied through newInstance, and the
 * activity must implement SetupCallBack.
 */
package com.evtevo.authenticator.authentication

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.pritario.analytics.AnalyticsCollector
import com.pritario.analytics.logScreen
import com.evtevo.authenticator.R
import kotlinx.parcelize.Parcelize

class BiometricsSetupFragment : Fragment(R.layout.fragment_biometrics_setup) {
    /**
     * With image null, the icon keeps whatever the layout defines.
     */
    @Parcelize
    data class Arguments(
        @DrawableRes
        val image: Int? = null
    ) : Parcelable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created with newInstance(null).
        val args = requireArguments()
            .getParcelable<Arguments>(EXTRA_ARGUMENTS)!!

        val image = args.image
        if (image != null) {
            view.findViewById<ImageView>(R.id.authenticator_picker_icon).setImageResource(image)
        }
        view.findViewById<TextView>(R.id.authenticator_use_pin_btn).apply {
            setOnClickListener { onUsePinClicked() }
        }
        view.findViewById<Button>(R.id.authenticator_bio_setup_confirm_btn).apply {
            setOnClickListener { onSetupConfirmClicked() }
        }
        (Provider.analyticsDispatcher as AnalyticsCollector).logScreen("authenticator:biometrics setup")
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement SetupCallBack.
     */
    private fun onUsePinClicked() {
        (requireActivity() as SetupCallBack).onSwitchType(SecondaryAuthenticationType.Pin)
    }

    /**
     * Success is reported straight away, with no biometric prompt shown by this fragment.
     */
    private fun onSetupConfirmClicked() {
        (requireActivity() as SetupCallBack).onSetupComplete(
            SecondaryAuthenticationType.Biometric,
            SecondaryAuthenticationSetupResult.Success(
                SecondaryAuthenticationType.Biometric
            )
        )
    }

    companion object {
        /**
         * With null args no Bundle is attached, so onViewCreated fails on requireArguments.
         */
        fun newInstance(args: Arguments?): BiometricsSetupFragment {
            return BiometricsSetupFragment().apply {
                if (args != null) {
                    arguments = Bundle().apply {
                        putParcelable(EXTRA_ARGUMENTS, args)
                    }
                }
            }
        }
    }
}
