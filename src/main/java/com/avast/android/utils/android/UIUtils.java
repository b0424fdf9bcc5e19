/*
 * Converts dp to pixels with the context's display metrics.
 */
package com.avast.android.utils.android;

import android.content.Context;
import android.util.TypedValue;

public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Converts density-independent pixels to whole pixels for the context's display, rounded to the nearest pixel.
     */
    public static int getPxFromDpi(Context context, int dpi) {
        // applyDimension multiplies by the display density: 10 dp at density 2.625 is 26.25 px,
        // rounded to 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics()));
    }
}
