/*
 * Holds, in one read-only object, the state, colours, pixel sizes and texts that describe how a
 * switch view looks.
 */
package com.avast.android.ui.view

import androidx.annotation.ColorInt

internal class SwitchViewState(
    val state: State,
    val contentDescription: String?,
    @ColorInt val bgColor: Int,
    val bgWidthPx: Int,
    val thumbMarginPx: Int,
    val thumbType: ThumbType,
    val textWidthPx: Int,
    val textMarginPx: Int,
    @ColorInt val textColor: Int,
    val textAlpha: Float,
    val text: String,
    val secondaryTextVisible: Boolean
)
