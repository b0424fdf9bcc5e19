package com.avast.android.ui.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Single entry point for theme values inside composables, mixing custom composition locals with
 * MaterialTheme.
 */
object UiTheme {
    /**
     * Throws unless a LocalUiColors provider wraps the caller.
     */
    val colors: UiColors
        @Composable
        @ReadOnlyComposable
        get() = LocalUiColors.current

    /**
     * Comes from MaterialTheme, so it reflects whatever Shapes were passed to it, such as
     * getUiShapes.
     */
    val shapes: Shapes
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.shapes

    val typography: UiTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalUiTypography.current
}
