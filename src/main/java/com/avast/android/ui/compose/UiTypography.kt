package com.avast.android.ui.compose

import android.content.Context
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.avast.android.ui.R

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

/**
 * Static like LocalUiColors: the default throws, so UiTheme.typography outside a provider fails
 * fast.
 */
val LocalUiTypography: ProvidableCompositionLocal<UiTypography> =
    staticCompositionLocalOf { error("Typography not defined") }

/**
 * Headings and buttons use the library's bold font (R.font.font_family_bold); body text and
 * captions use the default family. Sizes are in sp, so they follow the user's font scale.
 */
fun getUiTypography(context: Context): UiTypography {
    val bold = FontFamily(Font(R.font.font_family_bold, FontWeight.Bold))
    fun heading(size: Int) = TextStyle(fontFamily = bold, fontWeight = FontWeight.Bold, fontSize = size.sp, lineHeight = (size + 8).sp)
    fun body(size: Int) = TextStyle(fontWeight = FontWeight.Normal, fontSize = size.sp, lineHeight = (size + 6).sp)
    return UiTypography(
        h1 = heading(32),
        h2 = heading(28),
        h3 = heading(24),
        h4 = heading(20),
        h5 = heading(18),
        h6Base = heading(16),
        body1 = body(16),
        body2 = body(14),
        caption = body(12),
        buttonBase = heading(16),
        buttonSmallBase = heading(14),
    )
}
