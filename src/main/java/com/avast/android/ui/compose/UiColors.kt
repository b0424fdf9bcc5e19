/*
 * Resolves the library's color palette from the attributes of an Android theme and maps it onto a
 * Material 3 color scheme for Compose. getUiColors reads each attribute from the Context theme
 * into one UiColors value. getMaterial3Colors copies a subset of those fields into a light or dark
 * scheme, chosen by the theme's isLightTheme attribute. LocalUiColors carries the full UiColors
 * value down the composition, including the extra library roles that Material 3 has no slot for.
 * UiColors is an immutable data class of Color values, so it is a snapshot of the theme when it
 * was built, and a theme change needs a fresh getUiColors call.
 */
package com.avast.android.ui.compose

import android.content.Context
import android.util.TypedValue
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.avast.android.ui.utils.ColorUtils
import com.google.android.material.R

/**
 * The default factory throws IllegalStateException with "Colors not defined", so reading
 * LocalUiColors.current outside a provider fails at once and never returns a placeholder palette.
 * The UiTheme composable is the provider shown here, which means UiTheme.colors only works inside
 * it. Because this is a static composition local, providing a different UiColors recomposes the
 * whole provided subtree rather than tracking each reader. That trade-off fits a palette that is
 * replaced only when the theme is rebuilt.
 */
val LocalUiColors: ProvidableCompositionLocal<UiColors> =
    staticCompositionLocalOf { error("Colors not defined") }

/**
 * Both branches pass the same 28 mappings from UiColors into the Material 3 builder. Several names
 * differ between the two sides: inversePrimary takes primaryInverse, surfaceTint takes
 * elevationOverlay, inverseSurface takes surfaceInverse, inverseOnSurface takes onSurfaceInverse,
 * and scrim takes scrimBackground. Any ColorScheme slot not passed here keeps the default baseline
 * of whichever builder runs. As a result, light and dark themes can differ in those unlisted slots
 * even when the UiColors are identical. A mapping added to one branch has to be added to the other
 * as well.
 */
fun getMaterial3Colors(
    context: Context,
    uiColors: UiColors,
): ColorScheme {
    // The TypedValue is an out-parameter for resolveAttribute. With resolveRefs set to true, a
    // reference such as ?attr/... is followed, so the type and data checked below describe the
    // final resolved value. The && chain short-circuits: type and data are only read after
    // resolveAttribute has returned true and filled the TypedValue.
    val typedValue = TypedValue()
    // Only a theme that explicitly resolves isLightTheme to false gets the dark scheme
    return if (!(context.theme.resolveAttribute(R.attr.isLightTheme, typedValue, true) &&
        typedValue.type == TypedValue.TYPE_INT_BOOLEAN &&
        typedValue.data == 0)
    ) {
        // The light scheme is reached in three cases. The first is when resolveAttribute returns
        // false because the theme lacks isLightTheme. The second is when the attribute resolves to
        // a type other than a boolean. The third is when it is a boolean whose data is non-zero.
        // For example, a theme with no isLightTheme entry fails the first check, so the inner
        // condition is false, its negation is true, and this branch runs.
        lightColorScheme(
            primary = uiColors.primary,
            onPrimary = uiColors.onPrimary,
            primaryContainer = uiColors.primaryContainer,
            onPrimaryContainer = uiColors.onPrimaryContainer,
            inversePrimary = uiColors.primaryInverse,
            secondary = uiColors.secondary,
            onSecondary = uiColors.onSecondary,
            secondaryContainer = uiColors.secondaryContainer,
            onSecondaryContainer = uiColors.onSecondaryContainer,
            tertiary = uiColors.tertiary,
            onTertiary = uiColors.onTertiary,
            tertiaryContainer = uiColors.tertiaryContainer,
            onTertiaryContainer = uiColors.onTertiaryContainer,
            background = uiColors.background,
            onBackground = uiColors.onBackground,
            surface = uiColors.surface,
            onSurface = uiColors.onSurface,
            surfaceVariant = uiColors.surfaceVariant,
            onSurfaceVariant = uiColors.onSurfaceVariant,
            surfaceTint = uiColors.elevationOverlay,
            inverseSurface = uiColors.surfaceInverse,
            inverseOnSurface = uiColors.onSurfaceInverse,
            error = uiColors.error,
            onError = uiColors.onError,
            errorContainer = uiColors.errorContainer,
            onErrorContainer = uiColors.onErrorContainer,
            outline = uiColors.outline,
            scrim = uiColors.scrimBackground,
        )
    } else {
        // The dark scheme is reached only when all three checks pass. For example, a theme setting
        // isLightTheme to false resolves to true, has type TYPE_INT_BOOLEAN and has data 0. The
        // inner condition is then true and its negation false, so this branch runs. The mappings
        // must stay identical to the light branch, so that only the builder's defaults for
        // unlisted slots differ between the two.
        darkColorScheme(
            primary = uiColors.primary,
            onPrimary = uiColors.onPrimary,
            primaryContainer = uiColors.primaryContainer,
            onPrimaryContainer = uiColors.onPrimaryContainer,
            inversePrimary = uiColors.primaryInverse,
            secondary = uiColors.secondary,
            onSecondary = uiColors.onSecondary,
            secondaryContainer = uiColors.secondaryContainer,
            onSecondaryContainer = uiColors.onSecondaryContainer,
            tertiary = uiColors.tertiary,
            onTertiary = uiColors.onTertiary,
            tertiaryContainer = uiColors.tertiaryContainer,
            onTertiaryContainer = uiColors.onTertiaryContainer,
            background = uiColors.background,
            onBackground = uiColors.onBackground,
            surface = uiColors.surface,
            onSurface = uiColors.onSurface,
            surfaceVariant = uiColors.surfaceVariant,
            onSurfaceVariant = uiColors.onSurfaceVariant,
            surfaceTint = uiColors.elevationOverlay,
            inverseSurface = uiColors.surfaceInverse,
            inverseOnSurface = uiColors.onSurfaceInverse,
            error = uiColors.error,
            onError = uiColors.onError,
            errorContainer = uiColors.errorContainer,
            onErrorContainer = uiColors.onErrorContainer,
            outline = uiColors.outline,
            scrim = uiColors.scrimBackground,
        )
    }
}

/**
 * Builds a UiColors value with one theme lookup per field, each through ColorUtils.resolveColor,
 * using the given Context's theme. Attributes come from three namespaces: the imported Material
 * Components R, android.R for the background, and the library's own com.avast.android.ui.R for the
 * extended roles. What a missing attribute yields depends on ColorUtils.resolveColor. The call
 * does no caching, so each call repeats every lookup.
 */
fun getUiColors(context: Context): UiColors {
    // Each resolved int is passed to Compose's Color(Int), which reads it as packed ARGB. For
    // example, an int with alpha byte 0x80 becomes a Color with alpha of about 0.5. Arguments are
    // named, so their order here need not match the constructor. A new field in UiColors must also
    // be filled here, or this call will not compile. Some field names differ from their
    // attributes: background reads android.R.attr.colorBackground, elevationOverlay reads
    // elevationOverlayColor, and progressPrimary and progressSecondary read
    // colorListRowProgressPrimary and colorListRowProgressSecondary.
    return UiColors(
        primary = Color(ColorUtils.resolveColor(context, R.attr.colorPrimary)),
        onPrimary = Color(ColorUtils.resolveColor(context, R.attr.colorOnPrimary)),
        primaryInverse = Color(ColorUtils.resolveColor(context, R.attr.colorPrimaryInverse)),
        primaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorPrimaryContainer)),
        onPrimaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorOnPrimaryContainer)),
        secondary = Color(ColorUtils.resolveColor(context, R.attr.colorSecondary)),
        onSecondary = Color(ColorUtils.resolveColor(context, R.attr.colorOnSecondary)),
        secondaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorSecondaryContainer)),
        onSecondaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorOnSecondaryContainer)),
        tertiary = Color(ColorUtils.resolveColor(context, R.attr.colorTertiary)),
        onTertiary = Color(ColorUtils.resolveColor(context, R.attr.colorOnTertiary)),
        tertiaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorTertiaryContainer)),
        onTertiaryContainer = Color(ColorUtils.resolveColor(context, R.attr.colorOnTertiaryContainer)),
        background = Color(ColorUtils.resolveColor(context, android.R.attr.colorBackground)),
        onBackground = Color(ColorUtils.resolveColor(context, R.attr.colorOnBackground)),
        surface = Color(ColorUtils.resolveColor(context, R.attr.colorSurface)),
        onSurface = Color(ColorUtils.resolveColor(context, R.attr.colorOnSurface)),
        surfaceVariant = Color(ColorUtils.resolveColor(context, R.attr.colorSurfaceVariant)),
        onSurfaceVariant = Color(ColorUtils.resolveColor(context, R.attr.colorOnSurfaceVariant)),
        elevationOverlay = Color(ColorUtils.resolveColor(context, R.attr.elevationOverlayColor)),
        surfaceInverse = Color(ColorUtils.resolveColor(context, R.attr.colorSurfaceInverse)),
        onSurfaceInverse = Color(ColorUtils.resolveColor(context, R.attr.colorOnSurfaceInverse)),
        outline = Color(ColorUtils.resolveColor(context, R.attr.colorOutline)),
        error = Color(ColorUtils.resolveColor(context, R.attr.colorError)),
        onError = Color(ColorUtils.resolveColor(context, R.attr.colorOnError)),
        errorContainer = Color(ColorUtils.resolveColor(context, R.attr.colorErrorContainer)),
        onErrorContainer = Color(ColorUtils.resolveColor(context, R.attr.colorOnErrorContainer)),
        scrimBackground = Color(ColorUtils.resolveColor(context, R.attr.scrimBackground)),

        onBackgroundSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnBackgroundSecondary)),
        onBackgroundDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnBackgroundDisabled)),
        onBackgroundLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnBackgroundLight)),
        onBackgroundExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnBackgroundExtraLight)),

        onAccent = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAccent)),
        onAccentSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAccentSecondary)),
        onAccentDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAccentDisabled)),
        onAccentLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAccentLight)),
        onAccentExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAccentExtraLight)),

        accentHighContrast = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorAccentHighContrast)),
        onSurfaceSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSurfaceSecondary)),
        onSurfaceDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSurfaceDisabled)),
        onSurfaceLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSurfaceLight)),
        onSurfaceExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSurfaceExtraLight)),

        main = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorMain)),
        onMain = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnMain)),
        onMainSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnMainSecondary)),
        onMainDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnMainDisabled)),
        onMainLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnMainLight)),
        onMainExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnMainExtraLight)),

        critical = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorCritical)),
        onCritical = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnCritical)),
        onCriticalSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnCriticalSecondary)),
        onCriticalDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnCriticalDisabled)),
        onCriticalLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnCriticalLight)),
        onCriticalExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnCriticalExtraLight)),

        attention = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorAttention)),
        onAttentionSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAttentionSecondary)),
        onAttentionDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAttentionDisabled)),
        onAttentionLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAttentionLight)),
        onAttentionExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnAttentionExtraLight)),

        success = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorSuccess)),
        onSuccess = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSuccess)),
        onSuccessSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSuccessSecondary)),
        onSuccessDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSuccessDisabled)),
        onSuccessLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSuccessLight)),
        onSuccessExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnSuccessExtraLight)),

        premium = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorPremium)),
        onPremium = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnPremium)),
        onPremiumSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnPremiumSecondary)),
        onPremiumDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnPremiumDisabled)),
        onPremiumLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnPremiumLight)),
        onPremiumExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnPremiumExtraLight)),

        extraBrand = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorExtraBrand)),
        onExtraBrand = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnExtraBrand)),
        onExtraBrandSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnExtraBrandSecondary)),
        onExtraBrandDisabled = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnExtraBrandDisabled)),
        onExtraBrandLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnExtraBrandLight)),
        onExtraBrandExtraLight = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorOnExtraBrandExtraLight)),

        link = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorLink)),
        icon = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorIcon)),
        progressPrimary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorListRowProgressPrimary)),
        progressSecondary = Color(ColorUtils.resolveColor(context, com.avast.android.ui.R.attr.colorListRowProgressSecondary)),
    )
}

/**
 * The library palette, resolved from the theme by getUiColors and provided by UiTheme.
 */
@Immutable
data class UiColors(
    val primary: Color,
    val onPrimary: Color,
    val primaryInverse: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryContainer: Color,
    val onSecondaryContainer: Color,
    val tertiary: Color,
    val onTertiary: Color,
    val tertiaryContainer: Color,
    val onTertiaryContainer: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val onSurfaceVariant: Color,
    val elevationOverlay: Color,
    val surfaceInverse: Color,
    val onSurfaceInverse: Color,
    val outline: Color,
    val error: Color,
    val onError: Color,
    val errorContainer: Color,
    val onErrorContainer: Color,
    val scrimBackground: Color,
    val onBackgroundSecondary: Color,
    val onBackgroundDisabled: Color,
    val onBackgroundLight: Color,
    val onBackgroundExtraLight: Color,
    val onAccent: Color,
    val onAccentSecondary: Color,
    val onAccentDisabled: Color,
    val onAccentLight: Color,
    val onAccentExtraLight: Color,
    val accentHighContrast: Color,
    val onSurfaceSecondary: Color,
    val onSurfaceDisabled: Color,
    val onSurfaceLight: Color,
    val onSurfaceExtraLight: Color,
    val main: Color,
    val onMain: Color,
    val onMainSecondary: Color,
    val onMainDisabled: Color,
    val onMainLight: Color,
    val onMainExtraLight: Color,
    val critical: Color,
    val onCritical: Color,
    val onCriticalSecondary: Color,
    val onCriticalDisabled: Color,
    val onCriticalLight: Color,
    val onCriticalExtraLight: Color,
    val attention: Color,
    val onAttentionSecondary: Color,
    val onAttentionDisabled: Color,
    val onAttentionLight: Color,
    val onAttentionExtraLight: Color,
    val success: Color,
    val onSuccess: Color,
    val onSuccessSecondary: Color,
    val onSuccessDisabled: Color,
    val onSuccessLight: Color,
    val onSuccessExtraLight: Color,
    val premium: Color,
    val onPremium: Color,
    val onPremiumSecondary: Color,
    val onPremiumDisabled: Color,
    val onPremiumLight: Color,
    val onPremiumExtraLight: Color,
    val extraBrand: Color,
    val onExtraBrand: Color,
    val onExtraBrandSecondary: Color,
    val onExtraBrandDisabled: Color,
    val onExtraBrandLight: Color,
    val onExtraBrandExtraLight: Color,
    val link: Color,
    val icon: Color,
    val progressPrimary: Color,
    val progressSecondary: Color,
)
