/*
 * Resolves a theme attribute to the drawable resource it references, following references. When
 * the current theme lacks the attribute, the caller's default is returned, which is 0 unless one
 * is given.
 */
package com.avast.android.ui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes

internal object DrawableUtils {
    @DrawableRes
    fun resolveDrawable(
        context: Context,
        @AttrRes attribute: Int,
        @DrawableRes defaultDrawable: Int = 0
    ): Int {
        val typedValue = TypedValue()
        return if (context.theme.resolveAttribute(attribute, typedValue, true)) {
            typedValue.resourceId
        } else {
            defaultDrawable
        }
    }
}
