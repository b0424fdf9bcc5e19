/*
 * Guides the user through creating a PIN in two steps: a first entry checked by PINManager, then a
 * re-entry that must pass the manager's re-input check. The second input group stays hidden until
 * the first PIN is valid, and any failure clears both inputs and sends focus back to the first. On
 * success the PIN is handed in a Bundle to the host activity, through ResetCallBack or
 * SetupCallBack depending on the isReset argument.
 */
package com.evtevo.authenticator.authentication

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.pritario.analytics.logScreen
import com.evtevo.authenticator.R
import com.evtevo.authenticator.databinding.FragmentPinSetupBinding
import kotlinx.parcelize.Parcelize

internal class PINSetupFragment : Fragment(R.layout.fragment_pin_setup) {

    /**
     * Travels in the fragment's arguments under "EXTRA_ARGUMENTS"; image and title are optional
     * overrides of the layout's defaults, and isReset picks which host callback receives the
     * result.
     */
    @Parcelize
    data class Arguments(
            @DrawableRes val image: Int? = null,
            val title: String? = null,
            val isReset: Boolean = false
    ) : Parcelable

    private lateinit var binding: FragmentPinSetupBinding
    /**
     * Both listeners are kept as fields so onDestroy can remove the same instances that
     * setupListeners registered.
     */
    private lateinit var firstEnterInputListener: PINInputLayout.Listener
    private lateinit var reEnterInputListener: PINInputLayout.Listener
    private lateinit var arguments: Arguments

    /**
     * Shows or hides the re-entry group; with doAnimation the change slides in from the bottom
     * over 200 ms, and beginDelayedTransition is called before the visibility is set so the
     * transition sees the change.
     */
    private fun setSecondGroupVisibility(visibility: Int, doAnimation: Boolean = true) {
        if (doAnimation) {
            val slide = Slide(Gravity.BOTTOM).apply { duration = 200 }
            TransitionManager.beginDelayedTransition(binding.root, slide)
            slide.addTarget(R.id.pin_setup_second_group)
        }
        binding.pinSetupSecondGroup.visibility = visibility
    }

    /**
     * Returns the screen to its first step: the re-entry group is hidden at once without
     * animation, both PINs are cleared, focus moves back to the first input, and the message is
     * shown.
     */
    private fun showError(errorMessage: String) {
        setSecondGroupVisibility(View.GONE, false)
        binding.pinSetupSecondGroupInput.resetPIN()
        binding.pinSetupSecondGroupInput.setFocus(false)
        binding.pinSetupFirstGroupInput.resetPIN()
        binding.pinSetupFirstGroupInput.setFocus(true)

        binding.pinSetupError.visibility = View.VISIBLE
        binding.pinSetupError.text = errorMessage
    }

    private fun setupListeners() {
        val pinManager = Provider.getPINManager(requireContext())

        firstEnterInputListener = object : PINInputLayout.Listener {
            override fun onPINChanged(text: String) {
                // Any edit hides an earlier error message.
                binding.pinSetupError.visibility = View.GONE
            }

            override fun onPINInputComplete(text: String) {
                // Only a VALID first PIN reveals the re-entry step; any other status restarts from
                // the first input with the matching message.
                val validStatus = pinManager.validatePinInput(text)
                if (validStatus == PINManager.PINStatus.VALID) {
                    setSecondGroupVisibility(View.VISIBLE)
                    binding.pinSetupFirstGroupInput.setFocus(false)
                    binding.pinSetupSecondGroupInput.setFocus(true)
                    binding.pinSetupError.visibility = View.GONE
                } else {
                    showError(getErrorMessage(validStatus))
                }
            }
        }

        reEnterInputListener = object : PINInputLayout.Listener {
            override fun onPINChanged(text: String) {
                binding.pinSetupError.visibility = View.GONE

            }

            override fun onPINInputComplete(text: String) {
                // Checks the re-entered text against the PIN still held by the first input, which
                // stays filled while the second group is shown.
                val reValidStatus = pinManager.validatePinReInput(binding.pinSetupFirstGroupInput.pinText, text)
                if (reValidStatus == PINManager.PINStatus.VALID) {

                    // Pass results to the caller
                    val data = Bundle().apply {
                        // The chosen PIN reaches the host activity only through this Bundle, under
                        // "key_pin".
                        putString("key_pin", text)
                    }

                    // arguments is read only here, when re-entry completes, which is after
                    // onViewCreated has assigned it. If the activity does not implement the chosen
                    // callback, the as? cast yields null and no result is delivered.
                    if (arguments.isReset) {
                        (activity as? ResetCallBack)?.run {
                            onResetComplete(
                                    authType = SecondaryAuthenticationType.Pin,
                                    result = SecondaryAuthenticationResult.Success(SecondaryAuthenticationType.Pin),
                                    data = data)
                        }
                    } else {
                        (activity as? SetupCallBack)?.run {
                            onSetupComplete(
                                    authType = SecondaryAuthenticationType.Pin,
                                    result = SecondaryAuthenticationSetupResult.Success(SecondaryAuthenticationType.Pin),
                                    data = data)
                        }
                    }

                } else {
                    showError(getErrorMessage(reValidStatus))
                }
            }
        }

        // Starting state: no error, and the re-entry group hidden until the first PIN validates.
        binding.pinSetupError.visibility = View.GONE
        binding.pinSetupSecondGroup.visibility = View.GONE

        binding.pinSetupFirstGroupInput.addPINChangeListener(firstEnterInputListener)
        binding.pinSetupSecondGroupInput.addPINChangeListener(reEnterInputListener)
    }

    /**
     * Maps a status to its localized message; requireContext means this must run while the
     * fragment is attached.
     */
    private fun getErrorMessage(status: PINManager.PINStatus) =
            when (status) {
                PINManager.PINStatus.INVALID_SEQUENCE -> requireContext().getString(R.string.authenticator_setup_pin_error_sequence)
                PINManager.PINStatus.INVALID_REPEAT -> requireContext().getString(R.string.authenticator_setup_pin_error_repeat)
                PINManager.PINStatus.INVALID_NOT_MATCH -> requireContext().getString(R.string.authenticator_setup_pin_error_not_match)
                PINManager.PINStatus.INVALID_OTHER -> requireContext().getString(R.string.authenticator_setup_pin_error_other)
                // VALID never reaches showError, and setup never verifies a PIN (the only source of
                // the lockout status), so their empty message is never displayed.
                PINManager.PINStatus.VALID, PINManager.PINStatus.INVALID_TOO_MANY_INCORRECT_ATTEMPTS -> ""
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()

        // Reads the same key that newInstance writes.
        arguments = requireArguments().getParcelable("EXTRA_ARGUMENTS")!!
        // A null image or title leaves the layout's own image or text in place.
        arguments.image?.let { view.findViewById<ImageView>(R.id.pin_setup_iv).setImageResource(it) }
        arguments.title?.let { view.findViewById<TextView>(R.id.pin_setup_title_tv).text = it }

        Provider.analyticsDispatcher.logScreen("authenticator:pin setup")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPinSetupBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Detaches the listener instances registered in setupListeners.
     */
    override fun onDestroy() {
        binding.pinSetupFirstGroupInput.removePINChangeListener(firstEnterInputListener)
        binding.pinSetupSecondGroupInput.removePINChangeListener(reEnterInputListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Each resume puts focus back on the first input and asks for the soft keyboard to stay
        // visible.
        binding.pinSetupFirstGroupInput.setFocus(true)
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    companion object {
        fun newInstance(arguments: Arguments?) = PINSetupFragment().apply {
            arguments?.let {
                setArguments(Bundle().apply {
                    putParcelable("EXTRA_ARGUMENTS", it)
                })
            }
        }
    }

}
