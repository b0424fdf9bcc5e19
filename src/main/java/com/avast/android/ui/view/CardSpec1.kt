/*
 * Builds a Material card from a bundled layout and fills it from XML attributes or from setters.
 * Setters write straight into views that are looked up by id each time. The constructor sends each
 * XML attribute it finds through the matching public setter, so XML and code go the same way.
 * startRefresh and stopRefresh are a pair: the first swaps the subtitle icon for a spinner and
 * restyles the subtitle and progress bar, and the second swaps only the visibilities back.
 */
package com.avast.android.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.avast.android.ui.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors

@StabilityInferred(parameters = 0)
class CardSpec1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(
    context,
    attrs,
    defStyle,
) {

    /**
     * The layout must be inflated first, because every later step looks up its views by id. The
     * default block runs only when the caller passes defStyle 0 and no style attribute is set. The
     * default arguments pass materialCardViewStyle, so they skip it.
     */
    init {
        inflate(context, R.layout.ui_layout_naw_card_spec1, this)
        if ((attrs?.styleAttribute ?: 0) == 0 && defStyle == 0) {
            isFocusable = true
            isClickable = true
            // Progress starts full for cards built on the default branch only; others keep the
            // layout's value.
            findViewById<ProgressBar>(R.id.naw_card_progress_bar).progress = 100
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                outlineAmbientShadowColor = MaterialColors.getColor(
                    this,
                    com.google.android.material.R.attr.colorSurface
                )
            }
        }
        // Values come from the XML attributes and then the defStyle theme attribute. Each value
        // that is found goes through the same setter that callers use.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.CardSpec1, defStyle, 0)
        arr.getDrawable(R.styleable.CardSpec1_cardIcon)?.let {
            setIcon(it)
        }
        arr.getText(R.styleable.CardSpec1_cardTitle)?.let {
            setTitle(it)
        }
        arr.getText(R.styleable.CardSpec1_cardSubtitle)?.let {
            setSubtitle(it)
        }
        // A zero result is treated as unset, so a transparent black color from XML is never
        // applied. The value is applied directly as a color.
        arr.getColor(R.styleable.CardSpec1_cardSubtitleColor, 0)
            .takeIf { it != 0 }
            ?.let {
                findViewById<TextView>(R.id.naw_card_subtitle).setTextColor(it)
            }
        arr.getDrawable(R.styleable.CardSpec1_cardSubtitleIcon)?.let {
            setSubtitleIcon(it)
        }
        // Same zero check as the subtitle color; the value is applied directly as a color, on
        // API 28 and later only.
        arr.getColor(R.styleable.CardSpec1_cardShadowColor, 0)
            .takeIf { it != 0 }
            ?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    outlineAmbientShadowColor = this
                    outlineSpotShadowColor = this
                }
            }
        // Recycle only after every attribute has been read; reading the array after this is not
        // allowed.
        arr.recycle()
    }

    fun hideSubtitleIcon() {
        findViewById<ImageView>(R.id.naw_card_subtitle_icon).visibility = View.GONE
    }

    fun setIcon(icon: Drawable) {
        findViewById<ImageView>(R.id.naw_card_icon).setImageDrawable(icon)
    }

    /**
     * This sets the view's background, not its image, so an image set by the Drawable overload
     * stays drawn on top of it.
     */
    fun setIcon(icon: Int) {
        findViewById<ImageView>(R.id.naw_card_icon).setBackgroundResource(icon)
    }

    /**
     * Old children are removed first, so each call replaces the list; an empty list leaves the row
     * empty. Each image is a square of the list icon size with that margin at its end edge, for
     * example 24 px icons with 8 px margins.
     */
    fun setImageList(drawables: List<Drawable>) {
        val container = findViewById<LinearLayout>(R.id.naw_card_image_list)
        container.removeAllViews()
        val size = resources.getDimensionPixelOffset(R.dimen.naw_card_list_icon_size)
        val margin = resources.getDimensionPixelOffset(R.dimen.naw_card_list_icon_margin)
        drawables.forEach { drawable ->
            val imageView = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    marginEnd = margin
                }
                setImageDrawable(drawable)
            }
            container.addView(imageView)
        }
    }

    /**
     * With the default 0 the tag is hidden. Any other id is loaded and shown.
     */
    fun setNewTagImage(@DrawableRes icon: Int = 0) {
        val ivNewTag = findViewById<ImageView>(R.id.naw_card_new_tag_icon)

        if (icon == 0) {
            ivNewTag.visibility = View.GONE
        } else {
            ivNewTag.visibility = View.VISIBLE
            ivNewTag.setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }

    /**
     * ProgressBar clamps the value to its own range, for example 150 becomes 100 when max is 100.
     */
    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.naw_card_progress_bar).setProgress(progress)
    }

    /**
     * The attribute is resolved against the progress bar's theme. MaterialColors throws if the
     * theme does not define it.
     */
    fun setProgressColor(@AttrRes attrColor: Int) {
        val progressBar = findViewById<ProgressBar>(R.id.naw_card_progress_bar)
        val color = MaterialColors.getColor(progressBar, attrColor)
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    /**
     * Unlike setProgressColor, an unresolved attribute falls back to 0, a transparent shadow.
     * Below API 28 the call does nothing.
     */
    fun setShadowColor(@AttrRes attrColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val color = MaterialColors.getColor(this, attrColor, 0)
            outlineAmbientShadowColor = color
            outlineSpotShadowColor = color
        }
    }

    fun setSubtitle(@StringRes stringId: Int) {
        findViewById<TextView>(R.id.naw_card_subtitle).text = resources.getString(stringId)
    }

    fun setSubtitle(text: CharSequence) {
        findViewById<TextView>(R.id.naw_card_subtitle).text = text
    }

    /**
     * An attribute missing from the theme gives 0, so the text becomes transparent instead of
     * throwing.
     */
    fun setSubtitleColor(@AttrRes attrColor: Int) {
        findViewById<TextView>(R.id.naw_card_subtitle).setTextColor(
            MaterialColors.getColor(
                this,
                attrColor,
                0
            )
        )
    }

    /**
     * A GONE icon, for example after hideSubtitleIcon or startRefresh, is shown again. An
     * INVISIBLE one stays invisible.
     */
    fun setSubtitleIcon(icon: Drawable) {
        val iconView = findViewById<ImageView>(R.id.naw_card_subtitle_icon)
        if (iconView.visibility == GONE) {
            iconView.visibility = VISIBLE
        }
        iconView.setImageDrawable(icon)
    }

    /**
     * Like the Drawable overload, but this sets the background resource, so any image set earlier
     * stays drawn over it.
     */
    fun setSubtitleIcon(icon: Int) {
        val iconView = findViewById<ImageView>(R.id.naw_card_subtitle_icon)
        if (iconView.visibility == GONE) {
            iconView.visibility = VISIBLE
        }
        iconView.setBackgroundResource(icon)
    }

    fun setSubtitleTypeFace(typeface: Typeface) {
        findViewById<TextView>(R.id.naw_card_subtitle).typeface = typeface
    }

    /**
     * With attrColor 0 the title keeps its current color. Otherwise the attribute is resolved
     * against the title's theme and throws if it is missing.
     */
    fun setTitle(@StringRes stringId: Int, @AttrRes attrColor: Int = 0) {
        val titleView = findViewById<TextView>(R.id.naw_card_title)
        titleView.text = resources.getString(stringId)
        if (attrColor != 0) {
            titleView.setTextColor(MaterialColors.getColor(titleView, attrColor))
        }
    }

    fun setTitle(text: CharSequence, @AttrRes attrColor: Int = 0) {
        val titleView = findViewById<TextView>(R.id.naw_card_title)
        titleView.text = text
        if (attrColor != 0) {
            titleView.setTextColor(MaterialColors.getColor(titleView, attrColor))
        }
    }

    /**
     * The subtitle color, text and typeface set here replace any set earlier with setSubtitle,
     * setSubtitleColor or setSubtitleTypeFace. The progress bar tint resolves an attribute from
     * this library's R, not the Material one.
     */
    fun startRefresh(@StringRes stringId: Int) {
        findViewById<ImageView>(R.id.naw_card_subtitle_icon).visibility = View.GONE
        findViewById<ProgressBar>(R.id.naw_card_progress_circle).visibility = View.VISIBLE
        val subtitle = findViewById<TextView>(R.id.naw_card_subtitle)
        subtitle.setTextColor(
            MaterialColors.getColor(
                subtitle,
                com.google.android.material.R.attr.colorAccent
            )
        )
        subtitle.text = resources.getString(stringId)
        subtitle.typeface = Typeface.DEFAULT

        val progressBar = findViewById<ProgressBar>(R.id.naw_card_progress_bar)
        val color = MaterialColors.getColor(progressBar, R.attr.colorOnExtraBrandSecondary)
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    /**
     * Only the two visibilities are reversed. Subtitle text, color, typeface and the progress tint
     * stay as startRefresh left them until the setters are called again. The icon is shown even if
     * hideSubtitleIcon hid it before the refresh.
     */
    fun stopRefresh() {
        findViewById<ImageView>(R.id.naw_card_subtitle_icon).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.naw_card_progress_circle).visibility = View.GONE
    }
}
