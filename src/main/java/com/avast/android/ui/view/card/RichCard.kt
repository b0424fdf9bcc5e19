/*
 * A Material card view that shows a title, subtitle, optional image, a close icon and up to two
 * buttons, configured from XML attributes in init or later through its setters. The init block
 * reads the styled attributes in a fixed order: title, subtitle and image first, then
 * inflateButtons picks a horizontal or vertical ViewStub and binds the button and text fields, and
 * only after that come the button texts and text gravity, which depend on those fields. Title and
 * subtitle setters rebuild the card's content description each time.
 */
package com.avast.android.ui.view.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewRichCardBinding
import com.avast.android.ui.utils.ColorUtils
import com.google.android.material.card.MaterialCardView

/**
 * Card with title, subtitle, image and one or both of [primaryButton], [secondaryButton].
 */
class RichCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.uiMaterialCardStyle
) : MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * Inflates the card layout with this view as parent, so its children become part of the card;
     * the binding gives typed access to the title, subtitle, image and close views.
     */
    private val viewBinding: UiViewRichCardBinding = UiViewRichCardBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Orientation value passed to inflateButtons, where 1 means the horizontal button stub was
     * inflated.
     */
    @IdRes
    private var buttonsOrientation: Int = 0

    /**
     * Assigned in inflateButtons from whichever button stub was inflated; any access before that
     * throws, so setters that touch the buttons must not run earlier in init.
     */
    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var secondaryButton: Button

    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var primaryButton: Button

    /**
     * Title and subtitle are also looked up in inflateButtons, so setTextGravity, which uses them,
     * depends on that call having run.
     */
    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var title: TextView

    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var subtitle: TextView

    /**
     * Reused buffer for updateContentDescription, cleared on each call.
     */
    private val descriptionBuilder = StringBuilder()

    init {
        // Attributes are read with this card's default style; the array is recycled at the end,
        // after every read below.
        val a = context.obtainStyledAttributes(attrs, R.styleable.RichCard, defStyleAttr, 0)

        // title
        val titleId = a.getResourceId(R.styleable.RichCard_uiRichCardTitle, 0)
        // A resource reference goes through the string-resource overload; otherwise the literal
        // string is used, which is null when the attribute is absent and leaves the title empty.
        if (titleId != 0) {
            setTitle(titleId)
        } else {
            setTitle(a.getString(R.styleable.RichCard_uiRichCardTitle))
        }

        // subtitle
        val subtitleId = a.getResourceId(R.styleable.RichCard_uiRichCardSubtitle, 0)
        // Same pattern as the title, but an empty or missing subtitle also hides the subtitle
        // view.
        if (subtitleId != 0) {
            setSubtitle(subtitleId)
        } else {
            setSubtitle(a.getString(R.styleable.RichCard_uiRichCardSubtitle))
        }

        // image
        val imageId = a.getResourceId(R.styleable.RichCard_uiRichCardImage, 0)
        // Without an image attribute, passing null hides the image view.
        if (imageId != 0) {
            setImageResource(imageId)
        } else {
            setImageDrawable(null)
        }

        // image scaleType
        val scaleTypeId = a.getInt(R.styleable.RichCard_uiRichCardImageScaleType, -1)
        // -1 is the value when the attribute is missing; if forId returns null, the image view
        // keeps its current scale type.
        val scaleType = ImageScaleType.forId(scaleTypeId)
        if (scaleType != null) {
            setScaleType(scaleType.scaleType)
        }

        // buttons orientation
        val buttonsOrientation = a.getInt(R.styleable.RichCard_uiCardButtonsOrientation, 0)
        // Must come before the button text and text gravity calls below, because it assigns the
        // lateinit button and text fields they use.
        inflateButtons(buttonsOrientation)

        // primary button
        val primaryButtonId = a.getResourceId(R.styleable.RichCard_uiRichCardPrimaryButtonText, 0)
        if (primaryButtonId != 0) {
            // An empty result from either branch hides the button, so a card without button
            // attributes shows no buttons.
            setPrimaryButtonText(context.getString(primaryButtonId))
        } else {
            setPrimaryButtonText(a.getString(R.styleable.RichCard_uiRichCardPrimaryButtonText))
        }

        // secondary button
        val secondaryButtonId = a.getResourceId(R.styleable.RichCard_uiRichCardSecondaryButtonText, 0)
        if (secondaryButtonId != 0) {
            setSecondaryButtonText(context.getString(secondaryButtonId))
        } else {
            setSecondaryButtonText(a.getString(R.styleable.RichCard_uiRichCardSecondaryButtonText))
        }

        // Set close button color
        val iconColor = ColorUtils.resolveColorStateList(context, R.attr.uiRichCardCloseColorButton)
        // Replaces the close icon's drawable with a version tinted by the color state list
        // resolved from the theme attribute.
        viewBinding.richCardClose.setImageDrawable(ColorUtils.setTintForDrawable(viewBinding.richCardClose.drawable, iconColor))

        // Ripple for close button
        val outValue = TypedValue()
        // Resolving with resolveRefs set to true yields the resource id of the theme's selectable
        // background, which gives the close icon a touch ripple.
        this.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        viewBinding.richCardClose.setBackgroundResource(outValue.resourceId)

        // Text gravity
        setTextGravity(a.getBoolean(R.styleable.RichCard_uiRichCardCenterText, false))

        a.recycle()
    }

    /**
     * Called once from init: an inflated ViewStub is replaced in the hierarchy, so a second lookup
     * of the same stub id would not find it.
     */
    private fun inflateButtons(buttonsOrientation: Int) {
        this.buttonsOrientation = buttonsOrientation

        // 1 selects the horizontal button layout, anything else the vertical one
        val stub = (if (buttonsOrientation == 1) {
            findViewById<ViewStub>(R.id.rich_card_buttons_horizontal).inflate()
        } else {
            findViewById<ViewStub>(R.id.rich_card_buttons_vertical).inflate()
        }) as ConstraintLayout

        // Button lookups are scoped to the inflated stub's root, while the title and subtitle are
        // searched from the whole card.
        secondaryButton = stub.findViewById(R.id.rich_card_button_secondary)
        primaryButton = stub.findViewById(R.id.rich_card_button_primary)

        title = findViewById(R.id.rich_card_title)
        subtitle = findViewById(R.id.rich_card_subtitle)
    }

    /**
     * A non-null drawable is set and shown; null only hides the view and leaves the previous
     * drawable in place.
     */
    private fun applyImage(imageView: ImageView, drawable: Drawable?) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Joins title then subtitle, each followed by ". " when non-empty; e.g. title "Scan" and
     * subtitle "Done" give "Scan. Done. ", and two empty texts give an empty description.
     */
    private fun updateContentDescription() {
        descriptionBuilder.setLength(0)
        if (!TextUtils.isEmpty(viewBinding.richCardTitle.text)) {
            descriptionBuilder.append(viewBinding.richCardTitle.text)
            descriptionBuilder.append(". ")
        }
        if (!TextUtils.isEmpty(viewBinding.richCardSubtitle.text)) {
            descriptionBuilder.append(viewBinding.richCardSubtitle.text)
            descriptionBuilder.append(". ")
        }
        contentDescription = descriptionBuilder.toString()
    }

    /**
     * A non-null listener shows the close icon and null hides it; setCloseIconVisibility can still
     * override this afterwards.
     */
    fun setCloseIconListener(listener: OnClickListener?) {
        viewBinding.richCardClose.setOnClickListener(listener)
        setCloseIconVisibility(listener != null)
    }

    fun setCloseIconVisibility(isVisible: Boolean) {
        viewBinding.richCardClose.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Propagates to every child view and both buttons, so enabling the card also enables the
     * buttons even if no action listener was set for them.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        viewBinding.richCardTitle.isEnabled = enabled
        viewBinding.richCardSubtitle.isEnabled = enabled
        viewBinding.richCardImage.isEnabled = enabled
        viewBinding.richCardClose.isEnabled = enabled
        primaryButton.isEnabled = enabled
        secondaryButton.isEnabled = enabled
    }

    fun setImageDrawable(drawable: Drawable?) {
        applyImage(viewBinding.richCardImage, drawable)
    }

    /**
     * Loads the drawable through AppCompatResources, then follows the same show or hide rule as
     * setImageDrawable.
     */
    fun setImageResource(@DrawableRes drawableResId: Int) {
        setImageDrawable(AppCompatResources.getDrawable(context, drawableResId))
    }

    fun setPrimaryButton(text: CharSequence?, listener: OnClickListener?) {
        setPrimaryButtonText(text)
        setPrimaryButtonAction(listener)
    }

    /**
     * The enabled state follows the listener: null disables the button, so
     * setPrimaryButtonEnabled(true) must come after this call to stick.
     */
    fun setPrimaryButtonAction(listener: OnClickListener?) {
        primaryButton.setOnClickListener(listener)
        setPrimaryButtonEnabled(listener != null)
    }

    fun setPrimaryButtonEnabled(enabled: Boolean) {
        primaryButton.isEnabled = enabled
    }

    /**
     * Empty or null text hides the button with GONE, so it takes no space; any non-empty text
     * shows it again.
     */
    fun setPrimaryButtonText(text: CharSequence?) {
        primaryButton.text = text
        primaryButton.visibility = if (!TextUtils.isEmpty(text)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        viewBinding.richCardImage.scaleType = scaleType
    }

    fun setSecondaryButton(text: CharSequence?, listener: OnClickListener?) {
        setSecondaryButtonText(text)
        setSecondaryButtonAction(listener)
    }

    /**
     * Mirrors the primary button: a null listener disables the secondary button.
     */
    fun setSecondaryButtonAction(listener: OnClickListener?) {
        secondaryButton.setOnClickListener(listener)
        setSecondaryButtonEnabled(listener != null)
    }

    fun setSecondaryButtonEnabled(enabled: Boolean) {
        secondaryButton.isEnabled = enabled
    }

    fun setSecondaryButtonText(text: CharSequence?) {
        secondaryButton.text = text
        secondaryButton.visibility = if (!TextUtils.isEmpty(text)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * @param textResId String resource id
     */
    fun setSubtitle(@StringRes textResId: Int) {
        setSubtitle(context.getString(textResId))
    }

    /**
     * Both texts follow the same rule: centered when true, start-aligned when false.
     */
    fun setTextGravity(centerText: Boolean) {
        title.gravity = if (centerText) Gravity.CENTER else Gravity.START
        subtitle.gravity = if (!centerText) Gravity.START else Gravity.CENTER
    }

    /**
     * @param textResId String resource id
     */
    fun setTitle(@StringRes textResId: Int) {
        setTitle(context.getString(textResId))
    }

    fun setSubtitle(text: CharSequence?) {
        viewBinding.richCardSubtitle.text = text
        viewBinding.richCardSubtitle.visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        updateContentDescription()
    }

    /**
     * Unlike setSubtitle, this keeps the title view visible when the text is empty; only the
     * content description drops it.
     */
    fun setTitle(text: CharSequence?) {
        viewBinding.richCardTitle.text = text
        updateContentDescription()
    }
}
