/*
 * Material button whose label is drawn underlined, like a text link.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class LinkButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

    /**
     * Android calls this only after XML inflation, so a LinkButton built in code gets no
     * underline.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
