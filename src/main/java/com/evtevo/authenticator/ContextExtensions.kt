/*
 * Obtains a TypedArray for the given styleable attributes, runs the block on it, then recycles it.
 */
package com.evtevo.authenticator

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.StyleableRes

inline fun Context.styledAttrs(
    @StyleableRes attrs: IntArray,
    t: TypedArray.() -> Unit
) {
    obtainStyledAttributes(attrs)
        .apply {t();recycle()}
}
