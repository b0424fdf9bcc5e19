/*
 * Builds its view in code, without inflating a layout. The view is a centred message, chosen by
 * the success flag in the fragment arguments, above an OK button. getParamBundle writes the flag
 * and onCreateView reads it, so both must use KEY_IS_SUCCESS.
 */
package com.lanretro.mobile.idsafe.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanretro.mobile.idsafe.R

/**
 * Tells the user whether registering this device (for unlocking from the desktop) succeeded; its
 * button closes the panel.
 */
class DeviceRegResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // When there are no arguments or no key, this reads as false, so the failure text is
        // shown.
        val isSuccess = arguments?.getBoolean(KEY_IS_SUCCESS, false) ?: false
        val context = requireContext()
        val message = TextView(context).apply {
            setText(if (isSuccess) R.string.app_device_reg_success else R.string.app_device_reg_failure)
            gravity = Gravity.CENTER
        }
        val done = Button(context).apply {
            setText(android.R.string.ok)
            // as? yields null when the host activity doesn't implement SliderPanelEventListener,
            // so the event isn't sent and the button does nothing.
            setOnClickListener {
                (activity as? SliderbarManager.SliderPanelEventListener)
                    ?.onEvent(SliderbarManager.SliderPanelEventListener.POPUP_SATACK, null)
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(message)
            addView(done)
        }
    }

    companion object {
        private const val KEY_IS_SUCCESS = "isSuccess"

        /**
         * Set this bundle as the fragment's arguments before it is shown; true selects the success
         * text.
         */
        fun getParamBundle(isSuccess: Boolean): Bundle = Bundle().apply {
            putBoolean(KEY_IS_SUCCESS, isSuccess)
        }
    }
}
