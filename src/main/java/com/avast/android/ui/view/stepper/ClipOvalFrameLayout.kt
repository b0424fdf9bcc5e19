package com.avast.android.ui.view.stepper

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * A FrameLayout which clips itself to the oval shape. This is useful when you need the background drawable to have
 * a rectangular shape (so you can for example use ripple drawable as a selectableItemBackground), but don't want to
 * have the visible effects look and stay rectangular.
 */
class ClipOvalFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Clipping uses the view's outline, so the oval shape has to come from the outline the view
     * provides.
     */
    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        clipToOutline = true
    }
}
