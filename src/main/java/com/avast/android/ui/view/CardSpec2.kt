/*
 * Builds a Material card that fills a view-bound layout with icon, badge, title and three optional
 * subtitle parts. A type setting picks which of those parts is shown. XML attributes are read once
 * in the constructor and sent through the public setters, so both paths change the binding the
 * same way. setType is the only place that changes part visibility and the card's alpha; the other
 * setters change only content.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred

import com.avast.android.ui.databinding.UiLayoutNawCardSpec2Binding
import com.google.android.material.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors

@StabilityInferred(parameters = 0)
class CardSpec2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyle) {

    /**
     * Declared before init, so Kotlin inflates and attaches the layout before the init block calls
     * the setters that use it.
     */
    private val binding = UiLayoutNawCardSpec2Binding.inflate(LayoutInflater.from(context), this, true)

    init {
        // With null attrs the safe call gives null, which is not equal to 0, so the default branch
        // is skipped. It also needs the caller to pass defStyle 0, because the default argument is
        // materialCardViewStyle.
        if (attrs?.styleAttribute == 0 && defStyle == 0) {
            isFocusable = true
            isClickable = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                outlineAmbientShadowColor = MaterialColors.getColor(
                    this,
                    R.attr.colorAccent
                )
            }
        }
        val arr = context.obtainStyledAttributes(
            attrs,
            com.avast.android.ui.R.styleable.CardSpec2,
            defStyle,
            0
        )
        arr.getDrawable(com.avast.android.ui.R.styleable.CardSpec2_card2Icon)?.let {
            setIcon(it)
        }
        arr.getDrawable(com.avast.android.ui.R.styleable.CardSpec2_card2BadgeIcon)?.let {
            setBadgeIcon(it)
        }
        arr.getText(com.avast.android.ui.R.styleable.CardSpec2_card2Title)?.let {
            setTitle(it)
        }
        arr.getText(com.avast.android.ui.R.styleable.CardSpec2_card2SubtitleText)?.let {
            setSubtitleText(it)
        }
        arr.getDrawable(com.avast.android.ui.R.styleable.CardSpec2_card2SubtitleIcon)?.let {
            setSubtitleIcon(it)
        }
        arr.getText(com.avast.android.ui.R.styleable.CardSpec2_card2ActionTitle)?.let {
            setActionTitle(it)
        }
        // -1 means the attribute is absent. The XML value n picks the enum constant at index n -
        // 1, for example 1 gives the first constant. A value of 0 or above the constant count
        // throws.
        arr.getInt(com.avast.android.ui.R.styleable.CardSpec2_card2Type, -1).also {
            if (it != -1) {
                // The type attribute values start at 1
                setType(CardType.values()[it - 1])
            }
        }
        arr.recycle()
    }

    fun setIcon(icon: Drawable) {
        binding.nawCardIcon.setImageDrawable(icon)
    }

    /**
     * 0 hides the badge. Any other id is shown and loaded.
     */
    fun setBadgeIcon(@DrawableRes icon: Int) {
        if (icon == 0) {
            binding.nawCardBadgeIcon.visibility = View.GONE
        } else {
            binding.nawCardBadgeIcon.visibility = View.VISIBLE
            binding.nawCardBadgeIcon.setImageResource(icon)
        }
    }

    /**
     * Always makes the badge visible, even if it was hidden through the id overload with 0.
     */
    fun setBadgeIcon(badgeIcon: Drawable) {
        binding.nawCardBadgeIcon.visibility = View.VISIBLE
        binding.nawCardBadgeIcon.setImageDrawable(badgeIcon)
    }

    /**
     * A TextView that ellipsizes as a marquee scrolls only while selected, so the selected state
     * is set again with every new title.
     */
    fun setTitle(text: CharSequence) {
        binding.nawCardTitle.text = text
        binding.nawCardTitle.isSelected = true
    }

    /**
     * Empty text is ignored, so the previous subtitle stays and cannot be cleared through this
     * setter.
     */
    fun setSubtitleText(text: CharSequence) {
        if (text.isNotEmpty()) {
            binding.nawCardSubtitleText.text = text
        }
    }

    fun setSubtitleIcon(icon: Drawable) {
        binding.nawCardSubtitleIcon.setImageDrawable(icon)
    }

    /**
     * Same empty-text rule as the subtitle: empty text keeps the old label.
     */
    fun setActionTitle(text: CharSequence) {
        if (text.isNotEmpty()) {
            binding.nawCardActionBtn.text = text
        }
    }

    /**
     * The listener goes on the inner layout, not the card view itself. Each call replaces the
     * previous listener.
     */
    fun setCardClickListener(listener: OnClickListener) {
        binding.nawCardLayout.setOnClickListener {
            listener.onClick(it)
        }
    }

    fun setActionClickListener(listener: OnClickListener) {
        binding.nawCardActionBtn.setOnClickListener {
            listener.onClick(it)
        }
    }

    /**
     * Each type shows at most one subtitle part. DISABLED hides all three and fades the layout to
     * 40% opacity, and the others restore full opacity. Any other constant leaves the current
     * state as it is.
     */
    fun setType(type: CardType) {
        when (type) {
            CardType.ACTION -> {
                applyPartVisibility(View.GONE, View.GONE, View.VISIBLE, 1.0f)
            }

            CardType.SUBTITLE_TEXT -> {
                applyPartVisibility(View.GONE, View.VISIBLE, View.GONE, 1.0f)
            }

            CardType.SUBTITLE_ICON -> {
                applyPartVisibility(View.VISIBLE, View.GONE, View.GONE, 1.0f)
            }

            CardType.DISABLED -> {
                applyPartVisibility(View.GONE, View.GONE, View.GONE, 0.4f)
            }

            else -> Unit
        }
    }

    /**
     * All four properties are always written together, so switching type never leaves a part from
     * the previous type visible or the old alpha in place.
     */
    private fun applyPartVisibility(
        iconVisibility: Int,
        textVisibility: Int,
        actionVisibility: Int,
        alpha: Float,
    ) {
        binding.nawCardSubtitleIcon.visibility = iconVisibility
        binding.nawCardSubtitleText.visibility = textVisibility
        binding.nawCardActionBtn.visibility = actionVisibility
        binding.nawCardLayout.alpha = alpha
    }
}
