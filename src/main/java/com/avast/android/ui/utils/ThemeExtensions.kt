/*
 * Looks up values in a Context's theme. Colors go through MaterialColors with a fallback value.
 * Resource ids are resolved against the application's manifest theme instead of the context's own
 * theme, so theme overrides on an activity or a wrapper are not seen.
 */
package com.avast.android.ui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.color.MaterialColors

/**
 * See [MaterialColors.getColor].
 */
@ColorInt
internal fun Context.getColorFromTheme(@AttrRes colorAttributeResId: Int, @ColorInt defaultValue: Int): Int {
    return MaterialColors.getColor(this, colorAttributeResId, defaultValue)
}

internal fun Context.getResourceIdFromTheme(@AttrRes attr: Int): Int {
    val wrapper = ContextThemeWrapper(this, applicationInfo.theme)
    val value = TypedValue()
    // If the theme lacks the attribute, resourceId keeps its initial 0, and that 0 is returned.
    wrapper.theme.resolveAttribute(attr, value, true)
    return value.resourceId
}
