/*
 * ListCard is a ConstraintLayout that inflates its bound child views: a title, a subtitle, an
 * icon, a separator and a flipper holding four action panels. At construction it reads the XML
 * attributes, builds an ActionLayout value from them and hands it to setActionLayout.
 * setActionLayout shows the matching flipper page and fills in that panel. The chosen ActionLayout
 * stays in actionLayout, and the click-listener and more-button methods branch on it to find their
 * target view. The title and subtitle setters rebuild the content description from both texts.
 */
package com.avast.android.ui.view.list

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewListCardBinding
import com.avast.android.ui.view.MoreButton

/**
 * View component for a list row with a title, subtitle, icon and a configurable action layout.
 */
class ListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as the parent attaches the layout's views directly to the card; every
     * setter below reaches its views through this binding.
     */
    private val binding =
        UiViewListCardBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Assigned only by setActionLayout, which init always calls, so it is set before any public
     * method can run; the listener methods read it to pick their target view.
     */
    private lateinit var actionLayout: ActionLayout

    /**
     * One builder is reused and cleared on each content-description update instead of allocating a
     * new one.
     */
    private val contentDescriptionBuilder = StringBuilder()

    /**
     * position is the flipper child index and equals the ordinal for every entry, so the XML
     * integer that init uses to index values() and the page shown agree, for example 3 selects
     * INDENTED_DESCRIPTION and page 3.
     */
    enum class LayoutType(val position: Int) {
        BUTTON(0),
        INDENTED_BUTTON(1),
        INDENTED_TEXT_BUTTON(2),
        INDENTED_DESCRIPTION(3)
    }

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ListCard,
            defStyleAttr,
            0
        ).apply {
            // getResourceId returns 0 when the attribute holds a literal string, so a resource
            // reference wins and a plain string is the fallback; if neither is set the title is
            // untouched.
            val resTitle = getResourceId(R.styleable.ListCard_uiListRowTitle, 0)
            if (resTitle != 0) {
                setTitle(resTitle)
            } else {
                getString(R.styleable.ListCard_uiListRowTitle)?.let {
                    setTitle(it)
                }
            }

            val resSubtitle = getResourceId(R.styleable.ListCard_uiListRowSubtitle, 0)
            if (resSubtitle != 0) {
                setSubtitle(resSubtitle)
            } else {
                getString(R.styleable.ListCard_uiListRowSubtitle)?.let {
                    setSubtitle(it)
                }
            }

            // The -1 default and the positive filter mean an absent, zero or negative value leaves
            // the layout's own maxLines in place.
            getInt(R.styleable.ListCard_uiListRowSubtitleMaxLines, -1)
                .takeIf { it > 0 }
                ?.let(::setSubtitleMaxLines)

            // A missing attribute yields 0, which setIcon ignores, so the icon from the inflated
            // layout stays.
            val resIcon = getResourceId(R.styleable.ListCard_uiListRowIcon, 0)
            setIcon(resIcon)

            // setup action layout
            val actionLayoutTypeValue = getInteger(
                R.styleable.ListCard_uiListCardActionLayoutType,
                LayoutType.BUTTON.ordinal
            )

            // The raw integer is used directly as an index, for example 2 gives
            // INDENTED_TEXT_BUTTON.
            val actionLayoutType = LayoutType.values()[actionLayoutTypeValue]

            // createActionLayout reads from this same TypedArray, so it must run before recycle is
            // called below.
            setActionLayout(createActionLayout(this, actionLayoutType))

            // install card parameters
            val resShowSeparator =
                getResourceId(R.styleable.ListCard_uiListRowSeparatorVisible, 0)
            // A bool resource reference is resolved through resources; otherwise a literal boolean
            // is read, and the separator shows by default.
            if (resShowSeparator != 0) {
                setSeparatorVisible(resources.getBoolean(resShowSeparator))
            } else {
                setSeparatorVisible(
                    getBoolean(
                        R.styleable.ListCard_uiListRowSeparatorVisible,
                        true
                    )
                )
            }
        }.recycle()
    }

    /**
     * The primary text falls back to an empty string, while the secondary text stays null when
     * absent so ButtonText can leave that button untouched.
     */
    private fun createActionLayout(typedArray: TypedArray, layoutType: LayoutType): ActionLayout =
        with(typedArray) {
            val primaryButtonText =
                getString(R.styleable.ListCard_uiListCardPrimaryButtonText).orEmpty()
            val secondaryButtonText =
                getString(R.styleable.ListCard_uiListCardSecondaryButtonText)

            when (layoutType) {
                LayoutType.BUTTON -> {
                    val primaryIcon = getResourceId(R.styleable.ListCard_uiListCardPrimaryButtonIcon, 0)
                    // A configured primary icon switches the whole button pair to icon mode; an
                    // unset secondary icon is passed on as 0.
                    if (primaryIcon != 0) {
                        // if a primary icon is configured, icons are used instead of texts
                        val secondaryIcon = getResourceId(R.styleable.ListCard_uiListCardSecondaryButtonIcon, 0)
                        ActionLayout.ButtonLayout(
                            button = ButtonType.ButtonIcon(primaryIcon, secondaryIcon)
                        )
                    } else {
                        ActionLayout.ButtonLayout(
                            button = ButtonType.ButtonText(
                                primaryButtonText = primaryButtonText,
                                secondaryButtonText = secondaryButtonText
                            )
                        )
                    }
                }

                LayoutType.INDENTED_BUTTON -> {
                    // Defaults to false here and to true for INDENTED_TEXT_BUTTON, the same
                    // defaults as the matching data classes.
                    val showMoreButton = readShowMoreButton(this, defaultShowMoreVisibility = false)

                    ActionLayout.IndentedButtonLayout(
                        buttonText = primaryButtonText,
                        showMoreButton = showMoreButton
                    )
                }

                LayoutType.INDENTED_TEXT_BUTTON -> {
                    val showMoreButton = readShowMoreButton(this, defaultShowMoreVisibility = true)

                    ActionLayout.IndentedTextButtonLayout(
                        firstButtonText = primaryButtonText,
                        secondButtonText = secondaryButtonText.orEmpty(),
                        showMoreButton = showMoreButton
                    )
                }

                LayoutType.INDENTED_DESCRIPTION -> {
                    ActionLayout.IndentedDescriptionLayout(
                        descriptionText = getString(
                            R.styleable.ListCard_uiListCardActionDescriptionText
                        ).orEmpty()
                    )
                }
            }
        }

    /**
     * Dispatches on the sealed ButtonType, so text and icon modes reach the button pair through
     * different setters.
     */
    private fun bindButtons(button: ButtonType) {
        binding.listCardButtons.apply {
            when (button) {
                is ButtonType.ButtonText -> {
                    setButtonTexts(button.primaryButtonText, button.secondaryButtonText)
                }

                is ButtonType.ButtonIcon -> {
                    setButtonIcons(button.primaryButtonIcon, button.secondaryButtonIcon)
                }
            }
        }
    }

    private fun setButtonIcons(@DrawableRes primaryButtonIcon: Int, @DrawableRes secondaryButtonIcon: Int) {
        binding.listCardButtons.apply {
            setPrimaryButtonIcon(primaryButtonIcon)
            setSecondaryButtonIcon(secondaryButtonIcon)
        }
    }

    /**
     * A null text skips its call, so that button keeps whatever text it already had.
     */
    private fun setButtonTexts(primaryButtonText: String?, secondaryButtonText: String?) {
        binding.listCardButtons.apply {
            if (primaryButtonText != null) {
                setPrimaryButtonText(primaryButtonText)
            }
            if (secondaryButtonText != null) {
                setSecondaryButtonText(secondaryButtonText)
            }
        }
    }

    private fun bindIndentedButtonLayout(layout: ActionLayout.IndentedButtonLayout) {
        // With the more button, the text goes on the secondary-styled button and the primary is
        // hidden; without it, only the primary is shown. setPrimaryButtonClickListener uses the
        // same flag to pick its target.
        if (layout.showMoreButton) {
            binding.uiListCardIndentedButtonLayout.run {
                listCardIndentedPrimaryButton.isVisible = false
                listCardMoreButton.isVisible = true

                val secondaryButton = listCardIndentedSecondaryButton
                secondaryButton.isVisible = true
                secondaryButton.text = layout.buttonText
            }
        } else {
            binding.uiListCardIndentedButtonLayout.run {
                listCardIndentedSecondaryButton.isVisible = false
                listCardMoreButton.isVisible = false

                val primaryButton = listCardIndentedPrimaryButton
                primaryButton.isVisible = true
                primaryButton.text = layout.buttonText
            }
        }
    }

    /**
     * Both texts are assigned even when empty, replacing any earlier values.
     */
    private fun bindIndentedTextButtonLayout(layout: ActionLayout.IndentedTextButtonLayout) {
        binding.uiListCardIndentedTextButtonLayout.run {
            listCardIndentedFirstTextButton.text = layout.firstButtonText
            listCardIndentedSecondTextButton.text = layout.secondButtonText

            // The overflow button follows the layout's showMoreButton flag.
            listCardOverflow.isVisible = layout.showMoreButton
        }
    }

    /**
     * Resolving a resource reference through resources.getBoolean lets the value come from a bool
     * resource; otherwise a literal is read with the caller's default.
     */
    private fun readShowMoreButton(
        typedArray: TypedArray,
        defaultShowMoreVisibility: Boolean
    ): Boolean = with(typedArray) {
        val resId = getResourceId(R.styleable.ListCard_uiListCardShowMoreButton, 0)
        if (resId != 0) {
            resources.getBoolean(resId)
        } else {
            getBoolean(R.styleable.ListCard_uiListCardShowMoreButton, defaultShowMoreVisibility)
        }
    }

    /**
     * Title "Wi-Fi" and subtitle "Connected" give "Wi-Fi. Connected. "; an empty part is skipped,
     * and if both are empty the description becomes an empty string.
     */
    private fun updateContentDescription() {
        contentDescriptionBuilder.run {
            clear()
            if (!TextUtils.isEmpty(binding.listCardTitle.text)) {
                append(binding.listCardTitle.text)
                append(". ")
            }
            if (!TextUtils.isEmpty(binding.listCardSubtitle.text)) {
                append(binding.listCardSubtitle.text)
                append(". ")
            }
            contentDescription = toString()
        }
    }

    /**
     * The layout is stored before binding so later listener calls see the new type, and the
     * flipper page is chosen from its type's position.
     */
    fun setActionLayout(layout: ActionLayout) {
        actionLayout = layout
        binding.listCardFlipper.displayedChild = layout.type.position

        when (layout) {
            is ActionLayout.ButtonLayout -> {
                bindButtons(layout.button)
            }
            is ActionLayout.IndentedButtonLayout -> {
                bindIndentedButtonLayout(layout)
            }
            is ActionLayout.IndentedTextButtonLayout -> {
                bindIndentedTextButtonLayout(layout)
            }
            is ActionLayout.IndentedDescriptionLayout -> {
                binding.listCardActionDescription.text = layout.descriptionText
            }
        }
    }

    /**
     * Set the icon for the row.
     */
    fun setIcon(@DrawableRes icon: Int) {
        // A 0 id is ignored rather than clearing the image, so setIcon(0) keeps the current icon.
        if (icon != 0) {
            binding.listCardIcon.setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }

    /**
     * The scale type is switched to CENTER_INSIDE whenever a background is applied, so the
     * drawable is not stretched over it.
     */
    fun setIconBackground(@DrawableRes iconBackground: Int) {
        binding.listCardIcon.apply {
            setBackgroundResource(iconBackground)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * Show the `more` actions button with the given action list.
     *
     * @throws IllegalStateException if [actionLayout] is not of the type
     * [ListCard.ActionLayout.IndentedButtonLayout] or [ListCard.ActionLayout.IndentedTextButtonLayout].
     */
    fun setMoreButtonActions(
        actions: List<MoreButton.ActionItem>,
        listener: MoreButton.ActionListener
    ) {
        // check throws IllegalStateException with this message when the current layout has no more
        // button.
        check(actionLayout is ActionLayout.IndentedButtonLayout || actionLayout is ActionLayout.IndentedTextButtonLayout) {
            "actionLayout must be IndentedButtonLayout or IndentedTextButtonLayout to implement the `More` button"
        }

        // Each indented layout has its own more-button view, so the target is picked from the
        // current layout type.
        val moreButton = if (actionLayout is ActionLayout.IndentedButtonLayout) {
            binding.uiListCardIndentedButtonLayout.listCardMoreButton
        } else {
            binding.uiListCardIndentedTextButtonLayout.listCardOverflow
        }
        // The button is made visible here whatever the layout's showMoreButton flag says.
        moreButton.isVisible = true
        // The list is spread into the vararg parameter.
        moreButton.setButtonActions(*actions.toTypedArray())
        moreButton.setActionListener(listener)
    }

    /**
     * Sets an OnClickListener for the primary button.
     *
     * Note that depending on the current [actionLayout] value, this method will either set the click listener
     * on the `Primary` button or the `Secondary` button.
     *
     * @throws IllegalStateException if the current [actionLayout] does not have the primary button.
     */
    fun setPrimaryButtonClickListener(listener: View.OnClickListener?) {
        // Capturing actionLayout in a local val allows the smart cast needed to read
        // showMoreButton.
        when (val currentLayout = actionLayout) {
            is ActionLayout.ButtonLayout -> {
                binding.listCardButtons.setPrimaryButtonOnClickListener(listener)
            }
            is ActionLayout.IndentedButtonLayout -> {
                // The listener goes to whichever button bindIndentedButtonLayout made visible for
                // the same flag.
                if (currentLayout.showMoreButton) {
                    binding.uiListCardIndentedButtonLayout.listCardIndentedSecondaryButton
                        .setOnClickListener(listener)
                } else {
                    binding.uiListCardIndentedButtonLayout.listCardIndentedPrimaryButton
                        .setOnClickListener(listener)
                }
            }
            is ActionLayout.IndentedTextButtonLayout -> {
                binding.uiListCardIndentedTextButtonLayout.listCardIndentedFirstTextButton
                    .setOnClickListener(listener)
            }
            else -> error("The set actionLayout ($actionLayout) does not have a primary button")
        }
    }

    /**
     * Sets an OnClickListener for the secondary button.
     *
     * @throws IllegalStateException if the current [actionLayout] does not have the secondary button.
     */
    fun setSecondaryButtonClickListener(listener: View.OnClickListener?) {
        // IndentedButtonLayout and IndentedDescriptionLayout have no secondary button, so they
        // fall to the error branch, which throws IllegalStateException.
        when (actionLayout) {
            is ActionLayout.ButtonLayout -> {
                binding.listCardButtons.setSecondaryButtonOnClickListener(listener)
            }
            is ActionLayout.IndentedTextButtonLayout -> {
                binding.uiListCardIndentedTextButtonLayout.listCardIndentedSecondTextButton
                    .setOnClickListener(listener)
            }
            else -> error("The set actionLayout ($actionLayout) does not have a secondary button")
        }
    }

    fun setSeparatorVisible(showSeparator: Boolean) {
        binding.listCardSeparator.isVisible = showSeparator
    }

    /**
     * The resource is resolved immediately, so a later configuration change does not update the
     * text.
     */
    fun setSubtitle(@StringRes subtitle: Int) {
        val subtitleString = resources.getString(subtitle)
        setSubtitle(subtitleString)
    }

    fun setSubtitleMaxLines(maxLines: Int?) {
        // Null or a non-positive value means no limit, for example 0 gives Int.MAX_VALUE while 3
        // stays 3.
        binding.listCardSubtitle.maxLines = maxLines?.takeIf { it > 0 } ?: Int.MAX_VALUE
    }

    fun setTitle(@StringRes title: Int) {
        val titleString = resources.getString(title)
        setTitle(titleString)
    }

    /**
     * Every text change refreshes the content description so it always reflects both texts.
     */
    fun setSubtitle(subtitle: String) {
        binding.listCardSubtitle.text = subtitle
        updateContentDescription()
    }

    fun setTitle(title: CharSequence) {
        binding.listCardTitle.text = title
        updateContentDescription()
    }

    /**
     * Describes what the basic button pair shows: either icon resources or texts.
     */
    sealed class ButtonType {

        /**
         * A secondary icon of 0 is passed on unchanged to the secondary button setter.
         */
        data class ButtonIcon(
            @DrawableRes val primaryButtonIcon: Int,
            @DrawableRes val secondaryButtonIcon: Int = 0
        ) : ButtonType()

        /**
         * A null secondary text leaves the secondary button's text unchanged when bound.
         */
        data class ButtonText(
            val primaryButtonText: String,
            val secondaryButtonText: String? = null
        ) : ButtonType()
    }

    /**
     * Each subclass fixes its LayoutType, which ties it to one flipper page and to one set of
     * valid listener methods.
     */
    sealed class ActionLayout(internal val type: LayoutType) {

        data class ButtonLayout(
            val button: ButtonType
        ) : ActionLayout(LayoutType.BUTTON)

        /**
         * By default only the primary button shows, with no more button.
         */
        data class IndentedButtonLayout(
            val buttonText: String,
            val showMoreButton: Boolean = false
        ) : ActionLayout(LayoutType.INDENTED_BUTTON)

        /**
         * By default the overflow button is shown, unlike IndentedButtonLayout.
         */
        data class IndentedTextButtonLayout(
            val firstButtonText: String,
            val secondButtonText: String,
            val showMoreButton: Boolean = true
        ) : ActionLayout(LayoutType.INDENTED_TEXT_BUTTON)

        data class IndentedDescriptionLayout(
            val descriptionText: String
        ) : ActionLayout(LayoutType.INDENTED_DESCRIPTION)
    }
}
