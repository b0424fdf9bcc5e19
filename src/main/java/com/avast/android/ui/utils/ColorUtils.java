/*
 * Resolves theme color attributes into color ints or color state lists, with resource fallbacks,
 * and tints or dims drawables. The drawable helpers accept null and return null. They mutate a
 * drawable before changing it, so the change stays on that instance rather than spreading through
 * shared state.
 */
package com.avast.android.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.avast.android.ui.R;
import com.avast.android.utils.android.ResourcesUtils;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Suppresses the API-level lint check for the themed getColorStateList overload.
     */
    @SuppressLint("NewApi")
    private static ColorStateList getColorStateList2(@NonNull Context context, @ColorRes int colorRes, Resources.Theme theme) {
        return context.getResources().getColorStateList(colorRes, theme);
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int colorAttr) {
        // Delegates with R.color.__ui_undef as the fallback color resource.
        return resolveColor(context, colorAttr, R.color.__ui_undef);
    }

    @Nullable
    public static ColorStateList resolveColorStateList(Context context, @AttrRes int colorAttr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(colorAttr, typedValue, true)) {
            // Uses the resource id rather than data, because a state list is loaded as a resource
            // and then resolved against the current theme.
            int resId = typedValue.resourceId;
            return getColorStateList2(context, resId, context.getTheme());
        } else {
            return null;
        }
    }

    public static Drawable setAlphaForDrawable(Drawable originalDrawable, boolean isEnabled) {
        if (originalDrawable == null) {
            return null;
        }
        Drawable drawable = originalDrawable.mutate();
        // 102 is 40 percent of 255, so a disabled drawable is drawn at 40 percent opacity.
        drawable.setAlpha(isEnabled ? 255 : 102);
        return drawable;
    }

    /**
     * Tints a mutated, wrapped copy of the drawable with a single color.
     *
     * @param originalDrawable original drawable
     * @param color            color to tint
     * @return tinted drawable
     */
    public static Drawable setTintForDrawable(Drawable originalDrawable, @ColorInt int color) {
        if (originalDrawable == null) {
            return null;
        }

        // Wrapping lets DrawableCompat apply a tint across API levels, and mutate keeps that tint
        // off other drawables that share the same state.
        Drawable drawable = DrawableCompat.wrap(originalDrawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int colorAttr, @ColorRes int defaultColor) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(colorAttr, typedValue, true)) {
            // With resolveRefs set to true, data holds the final color int when the attribute
            // names a color.
            return typedValue.data;
        } else {
            // Falls back to the given color resource only when the theme lacks the attribute.
            return ResourcesUtils.getColor(context.getResources(), defaultColor);
        }
    }

    public static Drawable setTintForDrawable(Drawable originalDrawable, ColorStateList colors) {
        if (originalDrawable == null) {
            return null;
        }

        Drawable drawable = DrawableCompat.wrap(originalDrawable).mutate();
        // Same as the single-color overload, but the tint follows the state list for each drawable
        // state.
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }
}
