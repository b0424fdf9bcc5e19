/*
 * Button style presets held as color and dimension resource ids; only Secondary sets a stroke,
 * while Primary and Premium keep a null stroke color and zero width.
 */
package com.avast.android.ui.view

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.avast.android.ui.R

enum class OptionType(
    @ColorRes val backgroundColor: Int,
    @ColorRes val strokeColor: Int? = null,
    @DimenRes val strokeWidth: Int = 0,
    @ColorRes val textColor: Int
) {
    Primary(
        backgroundColor = R.color.ui_bg_button_primary,
        textColor = R.color.ui_button_text
    ),
    Premium(
        backgroundColor = R.color.ui_bg_button_premium,
        textColor = R.color.ui_button_text_premium
    ),
    Secondary(
        backgroundColor = R.color.ui_bg_button_secondary,
        strokeColor = R.color.ui_button_secondary_stroke,
        strokeWidth = R.dimen.ui_button_secondary_stroke_width,
        textColor = R.color.ui_button_text_secondary
    )
}
