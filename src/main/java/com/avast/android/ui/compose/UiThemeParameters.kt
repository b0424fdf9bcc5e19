/*
 * Groups the custom colors and typography with Material 3 colors and shapes into one value.
 */
package com.avast.android.ui.compose

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes

data class UiThemeParameters(
    val colors: UiColors,
    val materialColors: ColorScheme,
    val typography: UiTypography,
    val shapes: Shapes
)
