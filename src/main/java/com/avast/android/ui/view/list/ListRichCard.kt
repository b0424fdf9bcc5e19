/*
 * Builds a vertical card from a generated binding inflated into itself, and fills the title,
 * subtitle, image, button text and separator from XML attributes during construction. Each text
 * attribute may be a string resource reference or a literal string; the resource id is tried first
 * and the literal is the fallback. Each setter hides its child view when given empty text or no
 * drawable. The title and subtitle setters also rebuild the card's content description from the
 * two texts now shown, while the button text never enters it.
 */
package com.avast.android.ui.view.list

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewListRichCardBinding

/**
 * A rich card component that displays a title, subtitle, optional image, and a button.
 */
@Suppress("MagicNumber")
public class ListRichCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated straight into this layout, so the card's children are reached only through this
     * field.
     */
    private val binding: UiViewListRichCardBinding = UiViewListRichCardBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Reused by updateContentDescription and cleared on each call instead of being reallocated.
     */
    private val contentDescriptionBuilder = StringBuilder()

    init {
        orientation = VERTICAL
        
        // A missing attribute gives resource id 0, which sends each block below to its literal
        // branch; a missing literal is null, and the setter then hides that view.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ListRichCard, defStyleAttr, 0)
        
        // Set title
        styledAttributes.getResourceId(R.styleable.ListRichCard_uiListRowTitle, 0).let { titleRes ->
            if (titleRes != 0) setTitle(titleRes) else setTitle(styledAttributes.getString(R.styleable.ListRichCard_uiListRowTitle))
        }
        
        // Set subtitle
        styledAttributes.getResourceId(R.styleable.ListRichCard_uiListRowSubtitle, 0).let { subtitleRes ->
            if (subtitleRes != 0) setSubtitle(subtitleRes) else setSubtitle(styledAttributes.getString(R.styleable.ListRichCard_uiListRowSubtitle))
        }
        
        // Set image
        styledAttributes.getResourceId(R.styleable.ListRichCard_uiListRichCardImage, 0).let { imageRes ->
            if (imageRes != 0) setImageResource(imageRes) else setImageDrawable(null)
        }
        
        // Set button text
        styledAttributes.getResourceId(R.styleable.ListRichCard_uiListRichCardButtonText, 0).let { buttonTextRes ->
            if (buttonTextRes != 0) setButtonText(context.getString(buttonTextRes)) else setButtonText(styledAttributes.getString(R.styleable.ListRichCard_uiListRichCardButtonText))
        }
        
        // Set separator visibility
        styledAttributes.getResourceId(R.styleable.ListRichCard_uiListRowSeparatorVisible, 0).let { visibleRes ->
            if (visibleRes != 0) {
                // Here the attribute holds a reference to a boolean resource, so its value is
                // resolved through resources.
                setSeparatorVisible(context.resources.getBoolean(visibleRes))
            } else {
                // This branch covers a literal value or no value at all; with the attribute
                // absent, the default true makes the separator visible.
                setSeparatorVisible(styledAttributes.getBoolean(R.styleable.ListRichCard_uiListRowSeparatorVisible, true))
            }
        }
        
        // Recycled only after all attributes have been read.
        styledAttributes.recycle()
    }

    /**
     * Set the title by resource.
     */
    public fun setTitle(@StringRes titleRes: Int) {
        setTitle(context.getString(titleRes))
    }

    /**
     * Set the title.
     */
    public fun setTitle(title: CharSequence?) {
        binding.listRichCardTitle.apply {
            text = title
            // Both null and empty text hide the view, but the text is still assigned, so old text
            // is replaced either way.
            isVisible = !TextUtils.isEmpty(title)
        }
        // Runs after the text is assigned so the description reads the new title.
        updateContentDescription()
    }

    /**
     * Set the subtitle by resource.
     */
    public fun setSubtitle(@StringRes subtitleRes: Int) {
        setSubtitle(context.getString(subtitleRes))
    }

    /**
     * Set the subtitle.
     */
    public fun setSubtitle(subtitle: CharSequence?) {
        binding.listRichCardSubtitle.apply {
            text = subtitle
            isVisible = !TextUtils.isEmpty(subtitle)
        }
        updateContentDescription()
    }

    /**
     * Set the button text.
     */
    public fun setButtonText(buttonText: CharSequence?) {
        // Unlike the title and subtitle, the button text is left out of the content description.
        binding.listRichCardButton.apply {
            text = buttonText
            isVisible = !TextUtils.isEmpty(buttonText)
        }
    }

    /**
     * Set the button text by resource.
     */
    public fun setButtonText(@StringRes buttonTextRes: Int) {
        setButtonText(context.getString(buttonTextRes))
    }

    /**
     * Set the image drawable.
     */
    public fun setImageDrawable(drawable: Drawable?) {
        binding.listRichCardImage.apply {
            if (drawable != null) {
                isVisible = true
                // Inside apply the ImageView is the innermost receiver, so this calls its own
                // setImageDrawable and not the card's method again.
                setImageDrawable(drawable)
            } else {
                // The previous drawable stays set on the ImageView; it is only hidden.
                isVisible = false
            }
        }
    }

    /**
     * Set the image resource.
     */
    public fun setImageResource(@DrawableRes drawableRes: Int) {
        setImageDrawable(AppCompatResources.getDrawable(context, drawableRes))
    }

    /**
     * Set the separator visibility.
     */
    public fun setSeparatorVisible(visible: Boolean) {
        // Uses INVISIBLE rather than GONE, so the separator keeps its space and the card's height
        // does not change.
        binding.listRichCardSeparator.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Set the button enabled state.
     */
    public fun setButtonEnabled(enabled: Boolean) {
        binding.listRichCardButton.isEnabled = enabled
    }

    /**
     * Set the button click listener.
     */
    public fun setButtonClickListener(listener: OnClickListener?) {
        binding.listRichCardButton.setOnClickListener(listener)
        // A null listener disables the button and a non-null one enables it, overriding any
        // earlier setButtonEnabled call.
        setButtonEnabled(listener != null)
    }

    /**
     * Update the content description for accessibility.
     */
    private fun updateContentDescription() {
        // Example: title Offer and subtitle Save give the description "Offer. Save. ", and with
        // both empty the description becomes an empty string.
        contentDescriptionBuilder.clear()
        
        if (!TextUtils.isEmpty(binding.listRichCardTitle.text)) {
            contentDescriptionBuilder.append(binding.listRichCardTitle.text).append(". ")
        }
        if (!TextUtils.isEmpty(binding.listRichCardSubtitle.text)) {
            contentDescriptionBuilder.append(binding.listRichCardSubtitle.text).append(". ")
        }
        
        contentDescription = contentDescriptionBuilder.toString()
    }
}
