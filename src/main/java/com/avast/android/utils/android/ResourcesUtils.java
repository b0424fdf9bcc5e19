package com.avast.android.utils.android;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * This class is used to provide some useful utility functions to access resources, e.g. color.
 *
 * @deprecated Use ResourcesCompat from the support library instead.
 */
@Deprecated
public class ResourcesUtils {

    private ResourcesUtils() {

    }

    /**
     * Returns color for given color resource ID. This method is compatible with Android M.
     *
     * @param resources       Resources to load color from.
     * @param colorResourceId Color resource ID.
     * @return Valid color value.
     * @deprecated Use Resources.getColor(int) method instead.
     * @see ResourcesCompat#getColor(android.content.res.Resources, int, android.content.res.Resources.Theme)
     */
    @Deprecated
    @SuppressLint("NewApi")
    @ColorInt
    public static int getColor(@NonNull Resources resources, @ColorRes int colorResourceId) {
        // The two-argument call takes a null theme, so theme attributes in the color are not
        // resolved; it needs API 23 or later, and NewApi is suppressed for that.
        return resources.getColor(colorResourceId, null);
    }

    /**
     * Returns drawable for given drawable resource ID. This method is compatible with Android M.
     *
     * @param resources          Resources to load drawable from.
     * @param drawableResourceId Drawable resource ID.
     * @return Valid drawable value.
     * @deprecated Use Resources.getDrawable(int) method instead.
     * @see ResourcesCompat#getDrawable(android.content.res.Resources, int, android.content.res.Resources.Theme)
     */
    @Deprecated
    public static Drawable getDrawable(@NonNull Resources resources, @DrawableRes int drawableResourceId) {
        // A null theme means theme-dependent attributes in the drawable are not resolved.
        return resources.getDrawable(drawableResourceId, null);
    }
}
