/*
 * Resolves a style resource from a theme attribute, following references, and returns the given
 * fallback style when the current theme does not define the attribute.
 */
package com.avast.android.ui.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

public class AttrsUtils {

    @StyleRes
    public static int resolveStyle(Context context, @AttrRes int styleAttrResId, @StyleRes int undefStyleResId) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(styleAttrResId, typedValue, true)) {
            return typedValue.data;
        } else {
            return undefStyleResId;
        }
    }
}
