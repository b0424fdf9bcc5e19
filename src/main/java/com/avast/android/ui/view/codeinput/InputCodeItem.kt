/*
 * One cell of a code-entry row: a text field whose background drawable is chosen from its state,
 * so assigning state swaps the drawable at once.
 */
package com.avast.android.ui.view.codeinput

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.avast.android.ui.R
import com.google.android.material.textfield.TextInputEditText

internal class InputCodeItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.uiInputCodeItem,
) : TextInputEditText(context, attrs, defStyleAttr) {
    enum class State {
        DEFAULT,
        ERROR,
        HIGHLIGHTED,
        DISABLED,
    }

    // region State

    var state: State = State.DEFAULT
        set(value) {
            field = value
            // The background changes only through this setter, so the initial DEFAULT value loads
            // no drawable until state is first assigned.
            updateBackground()
        }

    // endregion

    // region Helpers

    private fun loadBackground(@DrawableRes backgroundResId: Int): Drawable? = ContextCompat.getDrawable(context, backgroundResId)

    private fun updateBackground() {
        // Each call loads a new drawable from resources rather than reusing one, and every enum
        // value maps to its own background.
        background = when (state) {
            State.DEFAULT -> loadBackground(R.drawable.ui_bg_code_input_special_text_field)
            State.HIGHLIGHTED -> loadBackground(R.drawable.ui_bg_code_input_special_text_field_highlighted)
            State.ERROR -> loadBackground(R.drawable.ui_bg_code_input_special_text_field_error)
            State.DISABLED -> loadBackground(R.drawable.ui_bg_code_input_special_text_field_disabled)
        }
    }

    // endregion
}
