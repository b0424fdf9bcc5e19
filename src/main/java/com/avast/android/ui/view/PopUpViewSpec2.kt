/*
 * A Material card that lays out a pop-up dialog: an optional app header, a title with an optional
 * icon, a subtitle in one of two text sizes, a description, an app-detail block, a checkbox,
 * pagination text and one of two button groups. The constructor inflates the layout into the card.
 * It then reads each styled attribute and passes it through the same public setters that callers
 * use later, so XML and code follow one path. Most setters that fill in content also make the
 * target view visible. The horizontal and vertical button groups exclude each other: showing a
 * button in one group while the other group's container is visible throws
 * IllegalArgumentException.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiLayoutPopupViewSpec2Binding
import com.google.android.material.card.MaterialCardView

/**
 * defStyle defaults to the Material card style attribute and is also passed as defStyleAttr when
 * the custom attributes are read, so a theme can supply values for both.
 */
class PopUpViewSpec2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = com.google.android.material.R.attr.materialCardViewStyle
) : MaterialCardView(context, attrs, defStyle) {

    /**
     * Generated view binding for the inflated layout. Every setter reaches its child views through
     * it, and it is assigned once in init before any setter runs.
     */
    private val binding: UiLayoutPopupViewSpec2Binding

    init {
        // attachToParent true adds the inflated views as children of this card. This must happen
        // before any setter below, since each one touches binding.
        binding = UiLayoutPopupViewSpec2Binding.inflate(LayoutInflater.from(context), this, true)

        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PopUpViewSpec2, defStyle, 0)

        styledAttrs.getDrawable(R.styleable.PopUpViewSpec2_appIcon)?.let {
            setAppIcon(it)
        }

        // A resolved color of 0 (fully transparent) is treated as not set, so in that case the
        // header keeps the background from its layout.
        styledAttrs.getColor(R.styleable.PopUpViewSpec2_headerBackground, 0).takeIf { it != 0 }?.let {
            setHeaderBackgroudColor(it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_appTitle)?.let {
            setHeaderTopTitle(it)
        }

        styledAttrs.getText(R.styleable.PopUpViewSpec2_title)?.let {
            setTitle(it)
        }
        // The subtitle must be applied before subtitleType, because setSubtitle(CharSequence)
        // forces the big style and the type read next overrides it.
        styledAttrs.getText(R.styleable.PopUpViewSpec2_subtitle)?.let {
            setSubtitle(it)
        }
        // XML values map one-based onto the enum order: value n selects values()[n - 1], so 2
        // selects the second declared constant. A value of -1 means the attribute is absent.
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_subtitleType, -1).apply {
            takeIf { it != -1 }?.let {
                setSubTitleType(SubTitleType.values()[(it - 1)])
            }
        }

        styledAttrs.getText(R.styleable.PopUpViewSpec2_description)?.let {
            setDescription(it)
        }

        styledAttrs.getDrawable(R.styleable.PopUpViewSpec2_titleIcon)?.let {
            setTitleIcon(it)
        }

        // Setting the text also shows the checkbox, so the checkBoxVisibility attribute is read
        // afterwards and can override that.
        styledAttrs.getText(R.styleable.PopUpViewSpec2_checkBoxText)?.let {
            setCheckBoxText(it)
        }

        // getLayoutDimension returns the attribute in pixels and falls back to the
        // popupviewspec2_checkbox_margin_top dimension. setTopMargin then zeroes the checkbox's
        // other three margins.
        styledAttrs.getLayoutDimension(
            R.styleable.PopUpViewSpec2_checkBoxMarginTop,
            resources.getDimensionPixelSize(R.dimen.popupviewspec2_checkbox_margin_top)
        ).let {
            setTopMargin(it, binding.popupSpec2CheckBox)
        }

        // The raw integer goes straight to View.setVisibility, so the attribute's values must
        // equal VISIBLE, INVISIBLE or GONE.
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_checkBoxVisibility, -1).apply {
            takeIf { it != -1 }?.let {
                setCheckBoxVisibility(it)
            }
        }

        // Each title shows its button and that button's group. Giving texts for both an hButton
        // and a vButton throws IllegalArgumentException during inflation, because the vertical
        // titles are applied after the horizontal group is already visible.
        styledAttrs.getText(R.styleable.PopUpViewSpec2_hButton1Text)?.let {
            setButtonTitle(PopUpViewSpec2ButtonType.H_BUTTON1, it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_hButton2Text)?.let {
            setButtonTitle(PopUpViewSpec2ButtonType.H_BUTTON2, it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_vButton1Text)?.let {
            setButtonTitle(PopUpViewSpec2ButtonType.V_BUTTON1, it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_vButton2Text)?.let {
            setButtonTitle(PopUpViewSpec2ButtonType.V_BUTTON2, it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_vButton3Text)?.let {
            setButtonTitle(PopUpViewSpec2ButtonType.V_BUTTON3, it)
        }

        // Visibility attributes come after all titles so they can hide a button that a title just
        // showed. A VISIBLE value is checked against the other group, but it does not show this
        // button's own group container.
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_hButton1Visibility, -1).apply {
            takeIf { it != -1 }?.let {
                setButtonVisibility(PopUpViewSpec2ButtonType.H_BUTTON1, it)
            }
        }
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_hButton2Visibility, -1).apply {
            takeIf { it != -1 }?.let {
                setButtonVisibility(PopUpViewSpec2ButtonType.H_BUTTON2, it)
            }
        }
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_vButton1Visibility, -1).apply {
            takeIf { it != -1 }?.let {
                setButtonVisibility(PopUpViewSpec2ButtonType.V_BUTTON1, it)
            }
        }
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_vButton2Visibility, -1).apply {
            takeIf { it != -1 }?.let {
                setButtonVisibility(PopUpViewSpec2ButtonType.V_BUTTON2, it)
            }
        }
        styledAttrs.getInt(R.styleable.PopUpViewSpec2_vButton3Visibility, -1).apply {
            takeIf { it != -1 }?.let {
                setButtonVisibility(PopUpViewSpec2ButtonType.V_BUTTON3, it)
            }
        }

        styledAttrs.getDrawable(R.styleable.PopUpViewSpec2_appDetailIcon)?.let {
            setDescriptionIcon(it)
        }

        styledAttrs.getText(R.styleable.PopUpViewSpec2_appDetailtitle)?.let {
            setDescriptionTitle(it)
        }
        styledAttrs.getText(R.styleable.PopUpViewSpec2_appDetailSubtitle)?.let {
            setDescriptionSubtitle(it)
        }

        styledAttrs.getText(R.styleable.PopUpViewSpec2_paginationText)?.let {
            setPaginationText(it)
        }

        // Runs once, after all attributes are applied. It changes the title container's margins
        // only when neither appIcon nor appTitle made the header visible. Later calls to
        // setAppIcon or setHeaderTopTitle do not undo this.
        adjustTitleMargin()

        // Recycling must come last, after every read from styledAttrs.
        styledAttrs.recycle()
    }

    /**
     * Shows the whole header row, which also holds the app title, not just the icon.
     */
    fun setAppIcon(icon: Drawable) {
        binding.appTitleHeader.visibility = VISIBLE
        binding.appIcon.setImageDrawable(icon)
    }

    /**
     * Only attaches the listener; it neither shows the button nor checks the rule that keeps the
     * two groups apart.
     */
    fun setButtonOnClickListener(type: PopUpViewSpec2ButtonType, listener: View.OnClickListener) {
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1 -> binding.horizontalButton1.setOnClickListener(listener)
            PopUpViewSpec2ButtonType.H_BUTTON2 -> binding.horizontalButton2.setOnClickListener(listener)
            PopUpViewSpec2ButtonType.V_BUTTON1 -> binding.verticalButton1.setOnClickListener(listener)
            PopUpViewSpec2ButtonType.V_BUTTON2 -> binding.verticalButton2.setOnClickListener(listener)
            PopUpViewSpec2ButtonType.V_BUTTON3 -> binding.verticalButton3.setOnClickListener(listener)
        }
    }

    /**
     * showButtonGroup runs first, so a conflict with the other group throws before this button's
     * text or visibility changes.
     */
    fun setButtonTitle(type: PopUpViewSpec2ButtonType, title: CharSequence) {
        showButtonGroup(type)
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1 -> {
                binding.horizontalButton1.text = title
                binding.horizontalButton1.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.H_BUTTON2 -> {
                binding.horizontalButton2.text = title
                binding.horizontalButton2.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON1 -> {
                binding.verticalButton1.text = title
                binding.verticalButton1.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON2 -> {
                binding.verticalButton2.text = title
                binding.verticalButton2.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON3 -> {
                binding.verticalButton3.text = title
                binding.verticalButton3.visibility = VISIBLE
            }
        }
    }

    /**
     * Only a VISIBLE request is validated, so hiding is never checked. Unlike setButtonTitle, this
     * does not touch the group container, so a button made visible here stays hidden while its
     * group is GONE.
     */
    fun setButtonVisibility(type: PopUpViewSpec2ButtonType, visibility: Int) {
        if (visibility == VISIBLE) {
            validateButtonType(type)
        }
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1 -> {
                binding.horizontalButton1.visibility = visibility
            }

            PopUpViewSpec2ButtonType.H_BUTTON2 -> {
                binding.horizontalButton2.visibility = visibility
            }

            PopUpViewSpec2ButtonType.V_BUTTON1 -> {
                binding.verticalButton1.visibility = visibility
            }

            PopUpViewSpec2ButtonType.V_BUTTON2 -> {
                binding.verticalButton2.visibility = visibility
            }

            PopUpViewSpec2ButtonType.V_BUTTON3 -> {
                binding.verticalButton3.visibility = visibility
            }
        }
    }

    fun setCheckBoxOnChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        binding.popupSpec2CheckBox.setOnCheckedChangeListener(listener)
    }

    fun setCheckBoxText(text: CharSequence) {
        binding.popupSpec2CheckBox.text = text
        binding.popupSpec2CheckBox.visibility = VISIBLE
    }

    fun setCheckBoxVisibility(visibility: Int) {
        binding.popupSpec2CheckBox.visibility = visibility
    }

    fun setDescription(text: CharSequence) {
        binding.DialogDescription.text = text
    }

    /**
     * A null icon hides the placeholder with INVISIBLE rather than GONE, so the placeholder keeps
     * its space in the layout.
     */
    fun setDescriptionIcon(icon: Drawable?) {
        if (icon != null) {
            binding.cardAppImage.setImageDrawable(icon)
            binding.appDetailsPlaceholder.visibility = VISIBLE
        } else {
            binding.appDetailsPlaceholder.visibility = INVISIBLE
        }
    }

    /**
     * The listener goes on the app-detail subtitle view only, not on the whole description block.
     */
    fun setDescriptionOnClickListener(listener: View.OnClickListener) {
        binding.cardAppSubtitle?.setOnClickListener(listener)
    }

    fun setDescriptionSubtitle(subtitle: CharSequence) {
        binding.cardAppSubtitle.visibility = VISIBLE
        binding.cardAppSubtitle.text = subtitle
    }

    fun setDescriptionTitle(title: CharSequence) {
        binding.cardAppTitle.text = title
    }

    /**
     * The argument is passed to setBackgroundColor as a color value and is not resolved as a
     * resource ID. init passes it a color that is already resolved.
     */
    fun setHeaderBackgroudColor(resId: Int) {
        binding.dialogHeader.setBackgroundColor(resId)
    }

    fun setHeaderTopTitle(text: CharSequence) {
        binding.appTitleHeader.visibility = VISIBLE
        binding.appTitle.text = text
    }

    /**
     * The view is made visible even when text is null, which leaves an empty text view showing.
     */
    fun setPaginationText(text: CharSequence?) {
        binding.paginationTextView.visibility = VISIBLE
        binding.paginationTextView.text = text
    }

    /**
     * Text size is set in sp. The extra line spacing is also given in sp and converted to pixels
     * with the display metrics, using multiplier 1. For example, 8sp at a scaled density of 2 adds
     * 16px per line.
     */
    fun setSubTitleType(type: SubTitleType) {
        when (type) {
            SubTitleType.SubTitleTypeBig -> {
                binding.dialogSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                binding.dialogSubtitle.setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics
                    ), 1f
                )
            }

            SubTitleType.SubTitleTypeSmall -> {
                binding.dialogSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.dialogSubtitle.setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics
                    ), 1f
                )
            }
        }
    }

    /**
     * setSubtitle(text) forces the big style first, and the given type is applied afterwards, so
     * the given type wins.
     */
    fun setSubtitle(text: CharSequence?, type: SubTitleType) {
        setSubtitle(text)
        setSubTitleType(type)
    }

    fun setTitle(text: CharSequence?) {
        binding.dialogTitle.text = text
    }

    fun setTitleIcon(icon: Drawable) {
        binding.titleIcon.setImageDrawable(icon)
        binding.titleIcon.visibility = VISIBLE
    }

    /**
     * The resource-ID overloads resolve text through resources.getText, which throws
     * Resources.NotFoundException for an unknown ID.
     */
    fun setDescription(resId: Int) {
        binding.DialogDescription.text = resources.getText(resId)
    }

    fun setDescriptionTitle(resId: Int) {
        binding.cardAppTitle.text = resources.getText(resId)
    }

    fun setTitle(resId: Int) {
        binding.dialogTitle.text = resources.getText(resId)
    }

    fun setDescriptionSubtitle(resId: Int) {
        binding.cardAppSubtitle.visibility = VISIBLE
        binding.cardAppSubtitle?.text = resources.getText(resId)
    }

    fun setHeaderTopTitle(resId: Int) {
        binding.appTitleHeader.visibility = VISIBLE
        binding.appTitle.text = resources.getText(resId)
    }

    fun setSubtitle(resId: Int, type: SubTitleType) {
        setSubtitle(resId)
        setSubTitleType(type)
    }

    /**
     * Every call resets the style to big. Callers that want small text must call setSubTitleType
     * afterwards or use the two-argument overload.
     */
    fun setSubtitle(text: CharSequence?) {
        binding.dialogSubtitle.text = text
        binding.dialogSubtitle.visibility = VISIBLE
        setSubTitleType(SubTitleType.SubTitleTypeBig)
    }

    /**
     * Unlike the CharSequence overload, this keeps the current subtitle type.
     */
    fun setSubtitle(resId: Int) {
        binding.dialogSubtitle.visibility = VISIBLE
        binding.dialogSubtitle.text = resources.getText(resId)
    }

    /**
     * Follows the same order as the CharSequence overload: the group check runs before any text is
     * resolved or set.
     */
    fun setButtonTitle(type: PopUpViewSpec2ButtonType, resId: Int) {
        showButtonGroup(type)
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1 -> {
                binding.horizontalButton1.text = resources.getText(resId)
                binding.horizontalButton1.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.H_BUTTON2 -> {
                binding.horizontalButton2.text = resources.getText(resId)
                binding.horizontalButton2.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON1 -> {
                binding.verticalButton1.text = resources.getText(resId)
                binding.verticalButton1.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON2 -> {
                binding.verticalButton2.text = resources.getText(resId)
                binding.verticalButton2.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON3 -> {
                binding.verticalButton3.text = resources.getText(resId)
                binding.verticalButton3.visibility = VISIBLE
            }
        }
    }

    /**
     * getDimension yields pixels, dividing by density gives dp, and applyDimension with DIP
     * multiplies back. The margin therefore equals the dimension in pixels, truncated: 32.6px at
     * density 2 becomes 16.3dp, then 32.6px, then 32. Top and bottom get this value, while the
     * start and end margins are kept. The container's layout params must be
     * LinearLayout.LayoutParams, or the cast throws.
     */
    private fun adjustTitleMargin() {
        if (binding.appTitleHeader.visibility == GONE) {
            val params = binding.dialogTitleContainer.layoutParams as LinearLayout.LayoutParams
            val top = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                resources.getDimension(R.dimen.app_header_gone_margin) / resources.displayMetrics.density,
                resources.displayMetrics
            ).toInt()
            params.setMargins(params.marginStart, top, params.marginEnd, top)
            binding.dialogTitleContainer.layoutParams = params
        }
    }

    /**
     * Overwrites all four margins and keeps only the top. The view must sit in a ConstraintLayout,
     * or the cast throws ClassCastException.
     */
    private fun setTopMargin(topMargin: Int, view: View) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, topMargin, 0, 0)
        view.layoutParams = params
    }

    /**
     * Validation comes before the container is shown, so a conflicting call throws without
     * changing any visibility.
     */
    private fun showButtonGroup(type: PopUpViewSpec2ButtonType) {
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1, PopUpViewSpec2ButtonType.H_BUTTON2 -> {
                validateButtonType(type)
                binding.horizontalButtons.visibility = VISIBLE
            }

            PopUpViewSpec2ButtonType.V_BUTTON1, PopUpViewSpec2ButtonType.V_BUTTON2, PopUpViewSpec2ButtonType.V_BUTTON3 -> {
                validateButtonType(type)
                binding.verticalButtons.visibility = VISIBLE
            }

            else -> {}
        }
    }

    /**
     * The check looks only at the visibility of the other group's container, not at individual
     * buttons. A group whose container was never shown never blocks the other group.
     */
    private fun validateButtonType(type: PopUpViewSpec2ButtonType) {
        when (type) {
            PopUpViewSpec2ButtonType.H_BUTTON1, PopUpViewSpec2ButtonType.H_BUTTON2 -> if (binding.verticalButtons.visibility == VISIBLE) throw IllegalArgumentException(
                "You can't set both horizontal and vertical Buttons"
            )

            PopUpViewSpec2ButtonType.V_BUTTON1, PopUpViewSpec2ButtonType.V_BUTTON2, PopUpViewSpec2ButtonType.V_BUTTON3 -> if (binding.horizontalButtons.visibility == VISIBLE) throw IllegalArgumentException(
                "You can't set both horizontal and vertical Buttons"
            )
        }
    }
}
