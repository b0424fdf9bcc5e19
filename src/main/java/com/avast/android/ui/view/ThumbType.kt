/*
 * A sealed class, so a when over the thumb needs no else branch; Icon carries a drawable id,
 * ProgressBar no data.
 */
package com.avast.android.ui.view

import androidx.annotation.DrawableRes

/**
 * What ThreeStateSwitchView's thumb shows: an icon or a progress indicator.
 */
internal sealed class ThumbType {
    class Icon(@DrawableRes val iconRes: Int) : ThumbType()

    object ProgressBar : ThumbType()
}
