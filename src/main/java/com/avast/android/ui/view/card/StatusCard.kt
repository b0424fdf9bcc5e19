/*
 * A Material card that shows a status icon, a message and one action button, with its colors and
 * styles taken from a StatusCardType. setStatusCardType colors the card and message, then discards
 * any existing action button and builds a new MaterialButton under a theme wrapper for that type's
 * button style, so the button setters only act on the button that exists at the time. Init applies
 * the type first and the button text after it, so the text lands on the newly built button.
 */
package com.avast.android.ui.view.card

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.TextViewCompat
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewStatusCardBinding
import com.avast.android.ui.utils.AttrsUtils
import com.avast.android.ui.utils.ColorUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class StatusCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.uiStatusCardStyle
) : MaterialCardView(context, attrs, defStyleAttr) {

    private val viewBinding: UiViewStatusCardBinding = UiViewStatusCardBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Null until setStatusCardType first runs; the button setters use safe calls and do nothing
     * while it is null.
     */
    private var actionButton: MaterialButton? = null
    private val descriptionBuilder = StringBuilder()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.StatusCard, defStyleAttr, 0)

        // status type
        setStatusCardType(StatusCardType.forId(a.getInt(R.styleable.StatusCard_uiStatusCardType, -1)))

        // message
        val messageId = a.getResourceId(R.styleable.StatusCard_uiStatusCardMessage, 0)
        if (messageId != 0) {
            setMessage(messageId)
        } else {
            setMessage(a.getString(R.styleable.StatusCard_uiStatusCardMessage))
        }

        // button
        val buttonTextId = a.getResourceId(R.styleable.StatusCard_uiStatusCardButtonText, 0)
        if (buttonTextId != 0) {
            setButtonText(context.getString(buttonTextId))
        } else {
            setButtonText(a.getString(R.styleable.StatusCard_uiStatusCardButtonText))
        }

        a.recycle()
    }

    /**
     * Example: the message "Protected" gives "Protected. "; an empty message gives an empty
     * description.
     */
    private fun updateContentDescription() {
        descriptionBuilder.setLength(0)
        if (!TextUtils.isEmpty(viewBinding.statusCardMessage.text)) {
            descriptionBuilder.append(viewBinding.statusCardMessage.text)
            descriptionBuilder.append(". ")
        }
        contentDescription = descriptionBuilder.toString()
    }

    fun setButton(text: CharSequence?, listener: OnClickListener?) {
        setButtonText(text)
        setButtonListener(listener)
    }

    fun setButtonEnabled(enabled: Boolean) {
        actionButton?.isEnabled = enabled
    }

    /**
     * A null listener disables the button; call setButtonEnabled afterwards to override that.
     */
    fun setButtonListener(listener: OnClickListener?) {
        actionButton?.setOnClickListener(listener)
        setButtonEnabled(listener != null)
    }

    /**
     * Empty or null text hides the button with GONE; non-empty text shows it.
     */
    fun setButtonText(text: CharSequence?) {
        actionButton?.text = text
        actionButton?.visibility = if (!TextUtils.isEmpty(text)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * @param textResId String resource id
     */
    fun setMessage(@StringRes textResId: Int) {
        setMessage(context.getString(textResId))
    }

    fun setStatusCardType(statusCardType: StatusCardType) {
        // style background and message
        setCardBackgroundColor(ColorUtils.resolveColor(context, statusCardType.backgroundAttr))
        TextViewCompat.setTextAppearance(viewBinding.statusCardMessage, AttrsUtils.resolveStyle(context, statusCardType.messageTextStyleAttr, 0))

        // style button
        val wrapper = ContextThemeWrapper(context, AttrsUtils.resolveStyle(context, statusCardType.btnStyle, 0))
        // The previous button, with its text, listener and enabled state, is removed, so callers
        // that change the type after setup need to set the button again.
        viewBinding.statusCardContent.removeView(actionButton)
        // Building the button with the wrapped context applies the type's button style as its
        // theme.
        actionButton = MaterialButton(wrapper).apply {
            id = R.id.status_card_button
        }
        // The button is wrap-sized with a top margin from the grid_4 dimension, and is added as
        // the last child of the content layout.
        actionButton?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.grid_4)
        }
        viewBinding.statusCardContent.addView(actionButton)

        // style icon
        viewBinding.statusCardIcon.setImageResource(statusCardType.image)
    }

    fun setMessage(text: CharSequence?) {
        viewBinding.statusCardMessage.text = text
        updateContentDescription()
    }
}
