/*
 * Reads dimension resources without the usual pixel conversion, either as the raw float data or
 * converted back to sp.
 */
package com.avast.android.ui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.DimenRes

internal object DimensionUtils {

    fun getRawFloatValue(@DimenRes res: Int, context: Context): Float {
        val value = TypedValue()
        context.resources.getValue(res, value, true)
        return value.float
    }

    fun getRawSpValue(@DimenRes res: Int, context: Context): Float {
        // Undoes the sp scaling: for example, a 16sp dimension at scaledDensity 2.0 is read as
        // 32px, and dividing gives back 16.
        return context.resources.getDimension(res) / context.resources.displayMetrics.scaledDensity
    }
}
