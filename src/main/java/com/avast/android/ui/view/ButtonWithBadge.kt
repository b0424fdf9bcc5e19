/*
 * Builds a button from a text label and a badge, and the badge's text, background color and text
 * color can be set from XML or from code. The constructor first applies the default look, then
 * inflates the child layout into this view, then passes each styled attribute through the public
 * setters. Because of that, XML and code configuration follow the same rules. Child views are
 * found lazily and cached on first use.
 */
package com.avast.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.avast.android.ui.R
import com.avast.android.ui.utils.ColorUtils
import com.avast.android.ui.utils.setVisible

/**
 * Custom button with associated badge.
 */
class ButtonWithBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These delegates are declared before init so they already exist when init calls the setters.
     * The lookup itself runs on first access, which comes after the inflate call in init.
     */
    private val buttonTextLazy = lazy { findViewById<TextView>(R.id.ui_view_button_badge_text) }
    private val buttonBadgeLazy = lazy { findViewById<TextView>(R.id.ui_view_button_badge_badge) }
    private val buttonBadgeContainerLazy = lazy { findViewById<View>(R.id.ui_view_button_badge_badge_container) }

    init {
        // This runs after the LinearLayout constructor has read the XML attributes. So this
        // background, gravity, minimum height and padding replace any values given for them in the
        // layout.
        applyDefaultStyle()
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithBadge, defStyleAttr, defStyleRes)
        inflate(context, R.layout.ui_view_button_badge, this)
        setText(attributes.getString(R.styleable.ButtonWithBadge_uiButtonWithBadgeText))
        setBadgeText(attributes.getString(R.styleable.ButtonWithBadge_uiButtonWithBadgeBadge))
        // If the attribute is absent, the theme's colorMain is used. setBadgeColor casts the
        // container background to GradientDrawable, so the layout must supply one or the cast
        // throws.
        setBadgeColor(
            attributes.getColor(
                R.styleable.ButtonWithBadge_uiButtonWithBadgeBadgeColor,
                ColorUtils.resolveColor(context, R.attr.colorMain)
            )
        )
        setBadgeTextColor(
            attributes.getColor(
                R.styleable.ButtonWithBadge_uiButtonWithBadgeBadgeTextColor,
                ColorUtils.resolveColor(context, R.attr.colorOnMain)
            )
        )
        attributes.recycle()
    }

    private val buttonBadge: TextView
        get() = buttonBadgeLazy.value

    private val buttonBadgeBadgeContainer: View
        get() = buttonBadgeContainerLazy.value

    private val buttonText: TextView
        get() = buttonTextLazy.value

    private fun applyDefaultStyle() {
        setBackgroundResource(R.drawable.ui_bg_button_badge_normal)
        gravity = Gravity.CENTER
        minimumHeight = resources.getDimensionPixelSize(R.dimen.grid_12)
        setPadding(
            resources.getDimensionPixelSize(R.dimen.grid_5),
            0,
            resources.getDimensionPixelSize(R.dimen.grid_3),
            0
        )
    }

    /**
     * Set the background color of the badge.
     *
     * @param color - color to set
     */
    fun setBadgeColor(color: Int) {
        (buttonBadgeBadgeContainer.background as GradientDrawable).setColor(color)
    }

    /**
     * Set the background color of the badge.
     *
     * @param color - The identifier of the color to set
     */
    fun setBadgeColorResource(@ColorRes color: Int) {
        setBadgeColor(context.getColor(color))
    }

    fun setBadgeText(text: CharSequence?) {
        // An empty string hides the badge just like null does, so setBadgeText("") sets it to
        // GONE.
        buttonBadge.setVisible(!text.isNullOrEmpty())
        buttonBadge.text = text
    }

    fun setBadgeTextColor(color: Int) {
        buttonBadge.setTextColor(color)
    }

    fun setBadgeTextColorResource(@ColorRes color: Int) {
        setBadgeTextColor(context.getColor(color))
    }

    /**
     * A parent's enabled state does not pass to its children, so the label and badge are updated
     * here to match.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buttonText.isEnabled = enabled
        buttonBadge.isEnabled = enabled
    }

    fun setText(text: CharSequence?) {
        buttonText.text = text
    }

    fun setText(@StringRes text: Int) {
        buttonText.setText(text)
    }

    /**
     * Loads styled text and goes through the CharSequence overload, so the rule that hides the
     * badge for empty text still applies.
     */
    fun setBadgeText(@StringRes text: Int) {
        setBadgeText(resources.getText(text))
    }
}
