package com.avast.android.ui.compose

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

/**
 * Marked immutable so Compose can skip recomposing readers when an equal instance is provided
 * again.
 */
@Immutable
data class UiTypography(
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
    val h4: TextStyle,
    val h5: TextStyle,
    val h6Base: TextStyle,
    val body1: TextStyle,
    val body2: TextStyle,
    val caption: TextStyle,
    val buttonBase: TextStyle,
    val buttonSmallBase: TextStyle,
)
