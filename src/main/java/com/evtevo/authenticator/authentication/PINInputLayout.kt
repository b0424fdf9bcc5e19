/*
 * Shows PIN entry as a row of dots over a hidden text field. init creates PIN_LENGTH dots and a
 * TextWatcher that, on every change, refills the dots and notifies listeners, adding a completion
 * call when exactly PIN_LENGTH characters are in. resetPIN and setFocus act on the same field, and
 * tapping the layout focuses it.
 */
package com.evtevo.authenticator.authentication

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evtevo.authenticator.databinding.ViewPinEditTextBinding

/**
 * PIN entry: a hidden numeric field takes the digits and a row of dots shows how many are typed.
 * Listeners hear every change and, once [PIN_LENGTH] digits are in, the complete PIN.
 */
class PINInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface Listener {
        fun onPINChanged(text: String)
        fun onPINInputComplete(text: String)
    }

    /**
     * Attached to this frame on inflation, so the dot group and input exist before init runs.
     */
    private val binding = ViewPinEditTextBinding.inflate(LayoutInflater.from(context), this, true)
    private val listeners = mutableListOf<Listener>()

    /**
     * An empty string when the field has no text.
     */
    val pinText: String
        get() = binding.viewPinEditInput.text?.toString() ?: ""

    init {
        // 12 dp in pixels, used both for dot size and the gap after each dot: at density 2 that is
        // 24 px each.
        val size = (12 * resources.displayMetrics.density).toInt()
        repeat(PIN_LENGTH) {
            binding.viewPinEditDotGroup.addView(View(context), LinearLayout.LayoutParams(size, size).apply {
                marginEnd = size
            })
        }
        binding.viewPinEditInput.transformationMethod = MaskTransformationMethod()
        binding.viewPinEditInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                updateDots(text.length)
                // Iterates over a copy, so a listener may remove itself during the callback
                // without breaking the loop.
                listeners.toList().forEach { it.onPINChanged(text) }
                // Completion fires only at exactly PIN_LENGTH, and again each time the text gets
                // back to that length after a deletion.
                if (text.length == PIN_LENGTH) {
                    listeners.toList().forEach { it.onPINInputComplete(text) }
                }
            }
        })
        // Draws the empty outlines before any input.
        updateDots(0)
        // Tapping anywhere on the layout focuses the hidden field and asks for the keyboard.
        setOnClickListener { setFocus(true) }
    }

    private fun updateDots(filled: Int) {
        for (i in 0 until binding.viewPinEditDotGroup.childCount) {
            // A fresh drawable per dot on every change; a dot is filled when its index is below
            // the count, so 2 digits fill dots 0 and 1.
            binding.viewPinEditDotGroup.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(2, Color.DKGRAY)
                setColor(if (i < filled) Color.DKGRAY else Color.TRANSPARENT)
            }
        }
    }

    fun addPINChangeListener(listener: Listener) {
        // Duplicates are kept: a listener added twice is called twice, and each remove takes out
        // one copy.
        listeners.add(listener)
    }

    fun removePINChangeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun resetPIN() {
        // Fires the text watcher, so listeners get onPINChanged with empty text and the dots
        // clear.
        binding.viewPinEditInput.setText("")
    }

    /**
     * Focuses the field and opens the keyboard, or takes the focus away and closes it.
     */
    fun setFocus(focus: Boolean) {
        val input = binding.viewPinEditInput
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focus) {
            input.requestFocus()
            // SHOW_IMPLICIT asks for the keyboard as a request not made directly by the user,
            // which the system may decline.
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        } else {
            input.clearFocus()
            // Uses the field's window token; closing the keyboard needs the window it belongs to.
            imm.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }

    companion object {
        /**
         * Sets both the number of dots and the length at which completion fires.
         */
        const val PIN_LENGTH = 4
    }
}
