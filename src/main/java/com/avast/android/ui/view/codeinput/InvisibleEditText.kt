/*
 * A text field that takes keyboard input but draws nothing and hides its cursor.
 */
package com.avast.android.ui.view.codeinput

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText

class InvisibleEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle,
) : TextInputEditText(context, attrs, defStyleAttr) {
    init {
        this.isCursorVisible = false
    }

    // Intentionally draws nothing.
    override fun onDraw(canvas: Canvas) {}

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // The caret is forced to the end, so the user cannot select inside the code, and edits
        // always happen at its tail.
        setSelection(text?.length ?: 0)
    }
}
