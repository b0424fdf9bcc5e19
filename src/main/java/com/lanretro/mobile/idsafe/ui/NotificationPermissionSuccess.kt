/*
 * Builds a centred fixed message and an OK button in code, without a layout file; it reads no
 * arguments. Pressing OK sends POPUP_SATACK to the host activity when that activity implements
 * SliderbarManager.SliderPanelEventListener; otherwise nothing happens.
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
 * Confirms that notifications are now allowed; its button closes the panel.
 */
class NotificationPermissionSuccess : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val message = TextView(context).apply {
            setText(R.string.app_notification_permission_success)
            gravity = Gravity.CENTER
        }
        val done = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                (activity as? SliderbarManager.SliderPanelEventListener)
                    ?.onEvent(SliderbarManager.SliderPanelEventListener.POPUP_SATACK, null)
            }
        }
        // A vertical LinearLayout stacks the message above the button, both centred.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(message)
            addView(done)
        }
    }
}
