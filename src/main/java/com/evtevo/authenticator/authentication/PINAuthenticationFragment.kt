/*
 * Checks the PIN typed into PINInputLayout against PINManager and ends the screen through
 * setResult. onViewCreated reads Arguments from the EXTRA_ARGUMENTS bundle entry, applies title
 * and image, registers the listener, and ends the screen at once if retries are already exhausted.
 * Each complete PIN either succeeds, locks out, or clears the field with the attempts left in the
 * header. The listener added in onViewCreated is removed in onDestroyView.
 */
package com.evtevo.authenticator.authentication

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.evtevo.authenticator.R
import com.evtevo.authenticator.databinding.FragmentPinAuthenticationBinding
import com.pritario.analytics.logScreen
import kotlinx.parcelize.Parcelize

/**
 * Asks for the PIN set up before. A wrong PIN shows how many attempts are left; after the last one
 * the screen returns TOO_MANY_INCORRECT_ATTEMPTS.
 */
internal class PINAuthenticationFragment : Fragment(R.layout.fragment_pin_authentication) {

    /**
     * Null fields leave the layout's own header text or image in place.
     */
    @Parcelize
    data class Arguments(
        val title: String? = null,
        @DrawableRes val image: Int? = null
    ) : Parcelable

    /**
     * Set in onCreateView and onViewCreated; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentPinAuthenticationBinding
    private lateinit var inputListener: PINInputLayout.Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPinAuthenticationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always stores the arguments, so a fragment created another way fails here
        // with a NullPointerException.
        val args = requireArguments().getParcelable<Arguments>(EXTRA_ARGUMENTS)!!
        args.title?.let { binding.authenticatorPinAuthenticationHeader.text = it }
        args.image?.let { binding.authenticatorPinAuthenticationImage.setImageResource(it) }

        val pinManager = Provider.getPINManager(requireContext())
        inputListener = object : PINInputLayout.Listener {
            // Partial input is ignored; only a complete PIN is checked.
            override fun onPINChanged(text: String) {}

            override fun onPINInputComplete(text: String) {
                when (pinManager.verifyPin(text)) {
                    PINManager.PINStatus.VALID -> setResult(requireActivity(),
                        SecondaryAuthenticationResult.Success(SecondaryAuthenticationType.Pin))
                    PINManager.PINStatus.INVALID_TOO_MANY_INCORRECT_ATTEMPTS -> onLockedOut()
                    else -> if (pinManager.isPinRetryAllowed) {
                        // Clearing fires the input's text watcher with empty text, so the dots
                        // empty but no completion follows.
                        binding.pinAuthenticationInput.resetPIN()
                        binding.authenticatorPinAuthenticationHeader.text = getString(
                            R.string.authenticator_pin_authentication_attempts_left, pinManager.remainingPinAttempts)
                    } else {
                        onLockedOut()
                    }
                }
            }
        }
        binding.pinAuthenticationInput.addPINChangeListener(inputListener)
        // Checked after registering, so a user already locked out when the screen opens gets the
        // error result at once.
        if (!pinManager.isPinRetryAllowed) {
            onLockedOut()
        }
        // Runs on every onViewCreated, so a recreated view logs the screen again.
        Provider.analyticsDispatcher.logScreen("authenticator:pin authentication")
    }

    private fun onLockedOut() {
        setResult(requireActivity(), SecondaryAuthenticationResult.Error.PinError(
            SecondaryAuthenticationResult.Error.PinError.PinErrorCode.TOO_MANY_INCORRECT_ATTEMPTS))
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume so the keyboard comes back each time the screen returns to the front.
        binding.pinAuthenticationInput.setFocus(true)
    }

    override fun onDestroyView() {
        // Pairs with the add in onViewCreated, so a recreated view doesn't leave the old listener
        // registered on the old input.
        binding.pinAuthenticationInput.removePINChangeListener(inputListener)
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the arguments under EXTRA_ARGUMENTS, the key onViewCreated reads.
         */
        fun newInstance(arguments: Arguments) = PINAuthenticationFragment().apply {
            setArguments(Bundle().apply { putParcelable(EXTRA_ARGUMENTS, arguments) })
        }
    }
}
