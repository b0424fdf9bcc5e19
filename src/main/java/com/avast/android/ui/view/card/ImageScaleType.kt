package com.avast.android.ui.view.card

import android.widget.ImageView
import kotlin.jvm.JvmStatic

/**
 * Provides convenient way to get one of all [ImageView.ScaleType] available.
 */
enum class ImageScaleType(
    val id: Int,
    val scaleType: ImageView.ScaleType
) {
    MATRIX(0, ImageView.ScaleType.MATRIX),
    FIT_XY(1, ImageView.ScaleType.FIT_XY),
    FIT_START(2, ImageView.ScaleType.FIT_START),
    FIT_CENTER(3, ImageView.ScaleType.FIT_CENTER),
    FIT_END(4, ImageView.ScaleType.FIT_END),
    CENTER(5, ImageView.ScaleType.CENTER),
    /**
     * The id values are fixed and looked up by forId, so changing or reordering them changes how
     * stored ids are resolved.
     */
    CENTER_CROP(6, ImageView.ScaleType.CENTER_CROP),// center crop the image while keeping its aspect ratio, but do not resize the view
    CENTER_INSIDE(7, ImageView.ScaleType.CENTER_INSIDE);//center the image while keeping its aspect ratio, but not resize the view

    companion object {
        @JvmStatic
        fun forId(id: Int): ImageScaleType? {
            for (scaleType in values()) {
                if (scaleType.id == id) {
                    return scaleType
                }
            }
            return null
        }
    }
}
