/*
 * Builds the Compose theme from the Android Context theme and exposes it to composables. The
 * UiTheme composable builds colors, typography and shapes through createUiTheme once per theme
 * key, then provides them through composition locals and MaterialTheme. The UiTheme object reads
 * those values back, so its getters only work inside that composable. The theme key comes from a
 * reflective method on Resources.Theme, looked up once and cached in file-level state.
 */
package com.avast.android.ui.compose

import android.content.Context
import android.content.res.Resources
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.lang.reflect.Method

object UiTheme {
    val colors: UiColors
        @Composable
        @ReadOnlyComposable
        get() = LocalUiColors.current

    val shapes: Shapes
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.shapes

    val typography: UiTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalUiTypography.current
}

@Composable
fun UiTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val theme = context.theme
    // remember rebuilds the theme only when its key changes. When getKey returns null, the Theme
    // object itself is the key, so any new Theme instance triggers a rebuild.
    val uiTheme = remember(theme.getKey() ?: context.theme) { createUiTheme(context = context) }

    CompositionLocalProvider(
        LocalUiTypography provides uiTheme.typography,
        LocalUiColors provides uiTheme.colors
    ) {
        MaterialTheme(uiTheme.materialColors, uiTheme.shapes) {
            content.invoke()
        }
    }
}

/**
 * The first UiColors goes to the composition local, and the Material scheme is derived from
 * UiColors resolved from the same context.
 */
fun createUiTheme(context: Context): UiThemeParameters {
    val colors = getUiColors(context)
    return UiThemeParameters(
        colors,
        getMaterial3Colors(context, getUiColors(context)),
        getUiTypography(context),
        getUiShapes(context)
    )
}

/**
 * This state is shared by every theme and call in the process. Once the lookup has run, even if it
 * failed, it is never tried again.
 */
private var keyLookupDone = false
private var keyMethod: Method? = null

// Reads the hidden theme key so the theme is rebuilt whenever the theme contents change.
private fun Resources.Theme.getKey(): Any? {
    if (!keyLookupDone) {
        try {
            val method = Resources.Theme::class.java.getDeclaredMethod("getKey")
            method.isAccessible = true
            keyMethod = method
        } catch (e: ReflectiveOperationException) {
            keyMethod = null
        }
        keyLookupDone = true
    }

    // When the lookup failed, null tells UiTheme to fall back to the Theme object as its remember
    // key.
    val method = keyMethod ?: return null

    return try {
        method.invoke(this)
    } catch (e: ReflectiveOperationException) {
        Unit
    }
}
