/*
 * Provides view helpers. Hiding uses GONE, so a hidden view takes no layout space. dp values are
 * scaled by the display density, so 10dp at density 2 gives 20px.
 */
package com.avast.android.ui.utils

import android.content.Context
import android.util.TypedValue
import android.view.View

internal fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

object ViewUtils {

    /**
     * Converts density-independent pixels to pixels of the context's display.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

