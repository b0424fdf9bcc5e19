/*
 * Builds the Material 3 Shapes for the theme, overriding only the small shape.
 */
package com.avast.android.ui.compose

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import com.avast.android.ui.R

fun getUiShapes(context: Context): Shapes {
    // The small shape gets rounded corners sized by ui_button_corner_radius. getDimension returns
    // pixels, which matches RoundedCornerShape's Float pixel overload, and medium and large keep
    // Material defaults.
    return Shapes(
        small = RoundedCornerShape(context.resources.getDimension(R.dimen.ui_button_corner_radius)),
    )
}
