package com.avast.android.ui.view.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import com.avast.android.ui.R
import com.avast.android.ui.utils.setVisible
import com.avast.android.ui.view.ButtonsGroup
import com.google.android.material.card.MaterialCardView

/**
 * This card consists of a main title, two subtitles, optionally a close button, an icon, an overflow menu
 * and bottom actions (primary, secondary and secondary text button).
 *
 * Based on the layout mode attribute, the layout can be normal (0), dark (1) or tooltip (2).
 * The tooltip layout has no card elevation.
 */
class Card @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.uiMaterialCardStyle) : MaterialCardView(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
    private var firstSubtitleView: TextView? = null
    private var secondSubtitleView: TextView? = null
    private var closeButton: ImageButton? = null
    private var iconView: ImageView? = null

    private var buttonsGroup: ButtonsGroup? = null
    private val contentDescriptionBuilder: StringBuilder = StringBuilder()

    init {
        initFromAttributes(context, attrs, defStyleAttr)
    }

    private fun updateElevation(type: Int) {
        // the tooltip layout mode is drawn flat
        if (type == 2) {
            cardElevation = 0F
        }
    }

    private fun showButtonsGroup() {
        buttonsGroup?.visibility = VISIBLE
    }

    // layout modes: 0 normal, 1 dark, 2 tooltip
    @LayoutRes
    private fun getLayoutResId(type: Int): Int {
        return when (type) {
            1 -> R.layout.ui_view_card_dark
            2 -> R.layout.ui_view_card_tooltip
            else -> R.layout.ui_view_card
        }
    }

    @SuppressLint("ResourceType")
    private fun initFromAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Reads the card attributes, falling back to the theme style given by defStyleAttr; the
        // array is recycled at the end of this method.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.Card, defStyleAttr, 0)
        val type = ta.getInt(R.styleable.Card_uiCardLayoutMode, 0)
        // The layout must be inflated before any findViewById below, otherwise every view
        // reference stays null and the setters' non-null assertions throw.
        inflate(getContext(), getLayoutResId(type), this)
        // Must run after inflation so that a tooltip card stays flat even when the style supplies
        // an elevation.
        updateElevation(type)
        titleView = findViewById(R.id.generic_card_title)
        closeButton = findViewById(R.id.generic_card_close)
        firstSubtitleView = findViewById(R.id.generic_card_subtitle_first)
        secondSubtitleView = findViewById(R.id.generic_card_subtitle_second)
        iconView = findViewById(R.id.generic_card_icon)
        buttonsGroup = findViewById(R.id.card_buttons_group)
        // A text attribute may hold a string resource or a literal string; a resource id of 0
        // means it was a literal or missing, so the raw string is read instead. A missing title
        // gives null, which hides the view.
        val titleResId = ta.getResourceId(R.styleable.Card_uiCardTitle, 0)
        if (titleResId != 0) {
            setTitle(titleResId)
        } else {
            setTitle(ta.getString(R.styleable.Card_uiCardTitle))
        }

        val subtitleFirstResId = ta.getResourceId(R.styleable.Card_uiCardSubtitleFirst, 0)
        if (subtitleFirstResId != 0) {
            setFirstSubtitle(subtitleFirstResId)
        } else {
            setFirstSubtitle(ta.getString(R.styleable.Card_uiCardSubtitleFirst))
        }

        val subtitleSecondResId = ta.getResourceId(R.styleable.Card_uiCardSubtitleSecond, 0)
        if (subtitleSecondResId != 0) {
            setSecondSubtitle(subtitleSecondResId)
        } else {
            setSecondSubtitle(ta.getString(R.styleable.Card_uiCardSubtitleSecond))
        }
        // Without an icon attribute the icon view is hidden, not left showing whatever the layout
        // declares.
        val iconResId = ta.getResourceId(R.styleable.Card_uiCardIcon, 0)
        if (iconResId != 0) {
            setIconResource(iconResId)
        } else {
            setIconDrawable(null)
        }
        // Orientation defaults to 0 when the attribute is absent and is applied before the button
        // texts are set.
        val buttonsGroupOrientation = ta.getInt(R.styleable.Card_uiButtonsGroupOrientation, 0)
        buttonsGroup?.setProperLayout(buttonsGroupOrientation)
        val primaryButtonText = ta.getResourceId(R.styleable.Card_uiButtonsGroupPrimaryButtonText, 0)
        if (primaryButtonText != 0) {
            buttonsGroup?.setPrimaryButtonText(context.getString(primaryButtonText))
        } else {
            buttonsGroup?.setPrimaryButtonText(ta.getString(R.styleable.Card_uiButtonsGroupPrimaryButtonText))
        }
        val secondaryButtonText = ta.getResourceId(R.styleable.Card_uiButtonsGroupSecondaryButtonText, 0)
        if (secondaryButtonText != 0) {
            buttonsGroup?.setSecondaryButtonText(context.getString(secondaryButtonText))
        } else {
            buttonsGroup?.setSecondaryButtonText(ta.getString(R.styleable.Card_uiButtonsGroupSecondaryButtonText))
        }
        val secondaryTextButtonText = ta.getResourceId(R.styleable.Card_uiButtonsGroupSecondaryTextButtonText, 0)
        if (secondaryTextButtonText != 0) {
            buttonsGroup?.setSecondaryTextButtonText(context.getString(secondaryTextButtonText))
        } else {
            buttonsGroup?.setSecondaryTextButtonText(ta.getString(R.styleable.Card_uiButtonsGroupSecondaryTextButtonText))
        }
        // Called once after all three button texts are set, so widths are measured against the
        // final labels.
        buttonsGroup?.updateButtonWidth()

        // The -1 default and the greater-than-zero check leave the layout's own maxLines untouched
        // unless a positive value was given.
        val secondSubtitleMaxLines = ta.getInt(R.styleable.Card_uiCardSubtitleSecondMaxLines, -1)
        if (secondSubtitleMaxLines > 0) {
            setSubtitleSecondMaxLines(secondSubtitleMaxLines)
        }
        // The attribute array is released only here, so no attribute may be read after this line.
        ta.recycle()
    }

    /**
     * A null drawable hides the view but keeps the previous image in it.
     */
    private fun applyIcon(imageView: ImageView, drawable: Drawable?) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
            imageView.visibility = VISIBLE
        } else {
            imageView.visibility = GONE
        }
    }

    /**
     * Update the content description to the view. The content description is composed of TEXT | FIRST_SUBTITLE | SECOND_SUBTITLE
     * When the layout doesn't use all three types of text, they're not included into content description.
     * The result composition is TEXT. FIRST_SUBTITLE. SECOND_SUBTITLE
     */
    private fun updateContentDescription() {
        // The builder is reused across calls, so it is cleared first to avoid appending to the
        // previous description.
        contentDescriptionBuilder.setLength(0)
        titleView!!.also {
            if (!TextUtils.isEmpty(it.text)) {
                // Each non-empty part gets ". " after it; with title "Scan" and second subtitle
                // "Done" the result is "Scan. Done. ", and empty parts are skipped.
                contentDescriptionBuilder.append(it.text).append(". ")
            }
        }
        firstSubtitleView!!.also {
            if (!TextUtils.isEmpty(it.text)) {
                contentDescriptionBuilder.append(it.text).append(". ")
            }
        }
        secondSubtitleView!!.also {
            if (!TextUtils.isEmpty(it.text)) {
                contentDescriptionBuilder.append(it.text).append(". ")
            }
        }
        // Set on the card itself, so accessibility services read the combined text rather than
        // each child.
        contentDescription = contentDescriptionBuilder.toString()
    }

    fun setCloseIconListener(listener: OnClickListener?) {
        closeButton?.setOnClickListener(listener)
        // Attaching a listener shows the close button and passing null hides it; call
        // setCloseIconVisibility afterwards to override this.
        setCloseIconVisibility(listener != null)
    }

    fun setCloseIconVisibility(isVisible: Boolean) {
        closeButton?.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Propagates the state to the children; the non-null assertions make this throw if it is
     * called before the layout is inflated.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        titleView!!.isEnabled = enabled
        firstSubtitleView!!.isEnabled = enabled
        secondSubtitleView!!.isEnabled = enabled
        closeButton!!.isEnabled = enabled
        iconView!!.isEnabled = enabled
        // The secondary text button's enabled state is not changed here.
        buttonsGroup!!.setPrimaryButtonEnabled(enabled)
        buttonsGroup!!.setSecondaryButtonEnabled(enabled)
        buttonsGroup!!.setMenuButtonEnabled(enabled)
    }

    /**
     * Set the first subtitle text, hide the subtitle when the text is empty and rebuild the content description.
     *
     * @param text The new first subtitle text.
     */
    fun setFirstSubtitle(text: CharSequence?) {
        firstSubtitleView!!.also { it ->
            it.text = text
            // Both null and empty text hide the subtitle, so it takes no space in the layout.
            it.visibility = if (!TextUtils.isEmpty(text)) VISIBLE else GONE
        }
        updateContentDescription()
    }

    /**
     * Set the first subtitle text from a string resource.
     *
     * @param textResId The resource identifier of the string.
     */
    fun setFirstSubtitle(@StringRes textResId: Int) {
        setFirstSubtitle(context.getString(textResId))
    }

    fun setIconDrawable(drawable: Drawable?) {
        applyIcon(iconView!!, drawable)
    }

    fun setIconResource(@DrawableRes drawableResId: Int) {
        setIconDrawable(AppCompatResources.getDrawable(context, drawableResId))
    }

    /**
     * Set and show menu action items for this card. Menu button is not visible without this, unless set via XML.
     */
    fun setMenuActionItems(vararg actions: ButtonsGroup.MenuActionItem) {
        // Shows the buttons group first, because a group hidden by the layout would otherwise keep
        // the menu invisible.
        showButtonsGroup()
        buttonsGroup?.setMenuActionItems(*actions)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Sets [ButtonsGroup.MenuActionListener] to this card's menu
     */
    fun setMenuActionListener(listener: ButtonsGroup.MenuActionListener?) {
        showButtonsGroup()
        buttonsGroup?.setMenuActionListener(listener)
    }

    /**
     * Convenience method to set primary action button's text and click listener.
     * @see setPrimaryButtonText
     * @see setPrimaryButtonAction
     */
    fun setPrimaryButton(text: CharSequence?, listener: OnClickListener?) {
        // Both helper calls below also show the group and recompute the widths, so text and
        // listener can be set in any order.
        showButtonsGroup()
        setPrimaryButtonText(text)
        setPrimaryButtonAction(listener)
    }

    /**
     * Sets primary action button's click listener
     */
    fun setPrimaryButtonAction(listener: OnClickListener?) {
        // The widths are recomputed after the listener changes, because updateButtonWidth may
        // depend on which buttons are active.
        showButtonsGroup()
        buttonsGroup?.setPrimaryButtonOnClickListener(listener)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Convenience method to set primary action button's enabled state
     * @see ButtonsGroup.setPrimaryButtonEnabled
     **/
    fun setPrimaryButtonEnabled(enabled: Boolean) {
        showButtonsGroup()
        buttonsGroup?.setPrimaryButtonEnabled(enabled)
    }

    /**
     * Convenience method to set primary action button's text.
     * Also shows the buttons group.
     */
    fun setPrimaryButtonText(text: CharSequence?) {
        showButtonsGroup()
        buttonsGroup?.setPrimaryButtonText(text)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * A convenience method to set secondary action button's text and click listener in one place.
     */
    fun setSecondaryButton(text: CharSequence?, listener: OnClickListener?) {
        showButtonsGroup()
        setSecondaryButtonText(text)
        setSecondaryButtonAction(listener)
    }

    /**
     * Sets secondary action button's click listener
     */
    fun setSecondaryButtonAction(listener: OnClickListener?) {
        showButtonsGroup()
        buttonsGroup?.setSecondaryButtonOnClickListener(listener)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Convenience method to set secondary action button's enabled state
     * @see ButtonsGroup.setSecondaryButtonEnabled
     */
    fun setSecondaryButtonEnabled(enabled: Boolean) {
        showButtonsGroup()
        buttonsGroup?.setSecondaryButtonEnabled(enabled)
    }

    /**
     * Set secondary action button's text.
     * Also shows the buttons group.
     */
    fun setSecondaryButtonText(text: CharSequence?) {
        showButtonsGroup()
        buttonsGroup?.setSecondaryButtonText(text)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Convenience method to set secondary text button's text and click listener
     * @see setSecondaryTextButtonText
     * @see setSecondaryTextButtonAction
     */
    fun setSecondaryTextButton(text: CharSequence?, listener: OnClickListener?) {
        showButtonsGroup()
        setSecondaryTextButtonText(text)
        setSecondaryTextButtonAction(listener)
    }

    /**
     * Sets secondary text action button's click listener
     */
    fun setSecondaryTextButtonAction(listener: OnClickListener?) {
        showButtonsGroup()
        buttonsGroup?.setSecondaryTextButtonOnClickListener(listener)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Set secondary text button's text.
     * Also shows the buttons group.
     */
    fun setSecondaryTextButtonText(text: CharSequence?) {
        showButtonsGroup()
        buttonsGroup?.setSecondaryTextButtonText(text)
        buttonsGroup?.updateButtonWidth()
    }

    /**
     * Set subtitle second max lines
     *
     * @param maxLines maximum lines of subtitle
     */
    fun setSubtitleSecondMaxLines(maxLines: Int) {
        // Only applied when called; the attribute path calls this only for positive values.
        secondSubtitleView?.maxLines = maxLines
    }

    /**
     * Set the title text, hide the title when the text is empty and rebuild the content description.
     *
     * @param text The new title text.
     */
    fun setTitle(text: CharSequence?) {
        titleView?.let {
            it.text = text
            // Unlike the subtitles, the title uses the setVisible helper and the safe call, so a
            // missing title view is skipped, though updateContentDescription still asserts it
            // exists.
            it.setVisible(!TextUtils.isEmpty(text))
        }
        updateContentDescription()
    }

    /**
     * Set the title text from a string resource.
     *
     * @param textResId The resource identifier of the string.
     */
    fun setTitle(@StringRes textResId: Int) {
        setTitle(context.getString(textResId))
    }

    /**
     * Set card's subtitle second text.
     */
    fun setSecondSubtitle(text: CharSequence?) {
        secondSubtitleView!!.also { it ->
            it.text = text
            it.visibility = if (!TextUtils.isEmpty(text)) VISIBLE else GONE
        }
        updateContentDescription()
    }

    /**
     * Set card's subtitle second text.
     */
    fun setSecondSubtitle(@StringRes textResId: Int) {
        setSecondSubtitle(context.getString(textResId))
    }
}
