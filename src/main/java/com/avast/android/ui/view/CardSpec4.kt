/*
 * Lays out a card from a view-bound layout: a colored top section with title and subtitle over a
 * background image. The constructor reads XML attributes, falls back to dimension and theme
 * defaults, and applies each through the public setters. Colors, padding and height act on the top
 * section or image view, not on this layout itself.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout

import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiLayoutCardSpec4Binding
import com.google.android.material.color.MaterialColors

@StabilityInferred(parameters = 0)
class CardSpec4 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(
    context, attrs, defStyle
) {

    /**
     * Inflated before init runs, so the setters called there already have their views.
     */
    private val binding = UiLayoutCardSpec4Binding.inflate(LayoutInflater.from(context), this, true)

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.CardSpec4, defStyle, 0)
        arr.getText(R.styleable.CardSpec4_title)?.let {
            setTitleText(it)
        }
        arr.getText(R.styleable.CardSpec4_subTitle)?.let {
            setSubtitleText(it)
        }
        // For a resource reference the image is set here and then set again by id in the next
        // step. A raw color value has no resource id, so only this path applies.
        arr.getDrawable(R.styleable.CardSpec4_backgroundImage)?.let {
            setBackgroundImage(it)
        }
        arr.getResourceId(R.styleable.CardSpec4_backgroundImage, 0).takeIf { it != 0 }?.let {
            setBackgroundImage(it)
        }
        // getLayoutDimension returns pixels, or -1 or -2 for match_parent or wrap_content. A
        // result of 0 skips the setter, so explicit zero padding is never applied.
        arr.getLayoutDimension(
            R.styleable.CardSpec4_imagePadding, resources.getDimensionPixelSize(
                R.dimen.card_spec4_image_padding
            )
        ).takeIf { it != 0 }?.let {
            setBackgroundImagePadding(it)
        }
        // For example wrap_content yields -2, which passes the zero check and becomes WRAP_CONTENT
        // in setHeight. A 0 height is skipped.
        arr.getLayoutDimension(
            R.styleable.CardSpec4_height, resources.getDimensionPixelSize(R.dimen.card_spec4_height)
        ).takeIf { it != 0 }?.let {
            setHeight(it)
        }
        // The id read here, or colorSuccess when unset, is resolved by setColor as a theme
        // attribute. MaterialColors throws if that attribute is missing from the theme.
        setColor(arr.getResourceId(R.styleable.CardSpec4_bgcolor, R.attr.colorSuccess))
        arr.recycle()
    }

    fun setTitleText(title: CharSequence) {
        binding.cardSpec4MainTitle.text = title
    }

    fun setTitleText(@StringRes title: Int) {
        binding.cardSpec4MainTitle.text = resources.getString(title)
    }

    fun setSubtitleText(subTitle: CharSequence) {
        binding.cardSpec4MainSubtitle.text = subTitle
    }

    fun setSubtitleText(@StringRes subTitle: Int) {
        binding.cardSpec4MainSubtitle.text = resources.getString(subTitle)
    }

    fun setBackgroundImage(image: Drawable) {
        binding.cardSpec4BackgroundImage.setImageDrawable(image)
    }

    fun setBackgroundImage(@DrawableRes res: Int) {
        binding.cardSpec4BackgroundImage.setImageResource(res)
    }

    /**
     * setPadding sets the left edge even in right-to-left layouts, and it zeroes the other three
     * edges.
     */
    fun setBackgroundImagePadding(paddingStart: Int) {
        binding.cardSpec4BackgroundImage.setPadding(paddingStart, 0, 0, 0)
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    fun setColor(color: CharSequence) {
        // The parsed value is a color, not a theme attribute
        binding.cardSpec4TopSection.setBackgroundColor(Color.parseColor(color.toString()))
    }

    fun setColor(@AttrRes color: Int) {
        val finalColor = MaterialColors.getColor(binding.cardSpec4TopSection, color)
        binding.cardSpec4TopSection.setBackgroundColor(finalColor)
    }

    /**
     * Assigning layoutParams back makes the view request a new layout; changing the height field
     * alone would not. This changes only the top section, not this layout.
     */
    fun setHeight(cardHeight: Int) {
        binding.cardSpec4TopSection.layoutParams = binding.cardSpec4TopSection.layoutParams.also {
            it.height = cardHeight
        }
    }

}
