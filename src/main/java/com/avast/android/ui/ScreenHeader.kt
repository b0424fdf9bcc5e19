/*
 * A vertical header view that inflates a fixed layout and configures its children from XML
 * attributes: a title, two subtitles, an action button, an icon, a bottom divider and a buttons
 * group. Both constructors run the same two steps in order: first inflate and bind the child
 * views, then apply attributes, because attribute handling writes into the lateinit references
 * that binding sets. Attribute handling reads each text as either a string resource ID or a plain
 * string. It then resolves visibility, alignment, icon and subtitle color from one TypedArray,
 * which it recycles at the end. After construction, the public setters change the same child views
 * directly, and the text setters also hide a view whose new text is null or empty.
 */
package com.avast.android.ui

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.GravityCompat
import com.avast.android.ui.enums.ColorStatus
import com.avast.android.ui.utils.ColorUtils
import com.avast.android.ui.utils.setVisible
import com.avast.android.ui.view.ButtonsGroup
import com.google.android.material.button.MaterialButton
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class ScreenHeader : LinearLayout {

    /**
     * These lateinit child references are assigned only in bindViews, so reading any of them
     * before inflateLayout has run throws UninitializedPropertyAccessException.
     */
    private lateinit var action: MaterialButton
    private lateinit var buttonsGroup: ButtonsGroup
    private lateinit var bottomDivider: View
    private lateinit var imageView: ImageView
    private lateinit var secondSubtitle: TextView
    private lateinit var subtitle: TextView
    private lateinit var title: TextView

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        // Inflation must come first, since applyAttributes sets text and visibility on the
        // children that bindViews finds.
        inflateLayout(context)
        applyAttributes(attrs, defStyleAttr)
    }

    /**
     * defStyleRes reaches only the LinearLayout superclass, because applyAttributes calls
     * obtainStyledAttributes with a default style resource of 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflateLayout(context)
        applyAttributes(attrs, defStyleAttr)
    }

    private fun inflateLayout(context: Context) {
        // With this header as the root, the layout's views are attached as its children and the
        // returned view is the header itself, so the lookups in bindViews search its descendants.
        val view = inflate(context, R.layout.ui_view_screen_header, this)

        bindViews(view)
    }

    private fun setTextViewVisibility(
        view: TextView,
        text: CharSequence?,
    ) {
        // Only null or "" hides the view; whitespace such as " " counts as text and stays visible,
        // unlike the isNotBlank default used for the subtitle in applyAttributes.
        val isVisible = !text.isNullOrEmpty()
        view.setVisible(isVisible)
    }

    private fun configureButtonsGroup(styledAttributes: TypedArray) {
        // An absent orientation attribute yields 0, which is passed on to ButtonsGroup unchanged.
        val orientation = styledAttributes.getInt(
            R.styleable.ScreenHeader_uiButtonsGroupOrientation,
            0
        )
        buttonsGroup.setProperLayout(orientation)
        // Here we either pass in a string resource ID by default or a plain String (from View Layouts)
        val primaryButtonText = R.styleable.ScreenHeader_uiButtonsGroupPrimaryButtonText
        // A reference such as @string/x gives a nonzero ID; a literal string gives 0 and falls
        // back to getString, which returns null when the attribute is unset.
        styledAttributes.getResourceId(primaryButtonText, 0).apply {
            if (this != 0) {
                buttonsGroup.setPrimaryButtonText(context.getString(this))
            } else {
                buttonsGroup.setPrimaryButtonText(styledAttributes.getString(primaryButtonText))
            }
        }
        // Here we either pass in a string resource ID by default or a plain String (from View Layouts)
        val secondaryButtonText = R.styleable.ScreenHeader_uiButtonsGroupSecondaryButtonText
        styledAttributes.getResourceId(secondaryButtonText, 0).apply {
            if (this != 0) {
                buttonsGroup.setSecondaryButtonText(context.getString(this))
            } else {
                buttonsGroup.setSecondaryButtonText(styledAttributes.getString(secondaryButtonText))
            }
        }
        val uiButtonsGroupGravityCenter = styledAttributes.getBoolean(
            R.styleable.ScreenHeader_uiButtonsGroupGravityCenter,
            false
        )
        // A false value makes no call, so the group keeps whatever button position it already has.
        if (uiButtonsGroupGravityCenter) {
            buttonsGroup.setButtonsPositionCenter()
        }
        // Widths are updated last, after both texts and the position have been applied.
        buttonsGroup.updateButtonWidth()
    }

    private fun applyAttributes(
        attrs: AttributeSet?,
        defStyle: Int,
    ) {
        // Values are resolved from the XML attributes first and then from the defStyle theme
        // attribute.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScreenHeader, defStyle, 0)

        // Here we either pass in a string resource ID by default or a plain String (from View Layouts)
        applyText(typedArray, title, R.styleable.ScreenHeader_uiScreenHeaderTitle)
        // All texts are set before any visibility, because the subtitle's default visibility below
        // reads subtitle.text.
        applyText(typedArray, subtitle, R.styleable.ScreenHeader_uiScreenHeaderSubTitle)
        applyText(typedArray, secondSubtitle, R.styleable.ScreenHeader_uiScreenHeaderSecondSubtitle)
        applyText(typedArray, action, R.styleable.ScreenHeader_uiScreenHeaderAction)

        applyVisibility(
            typedArray,
            title,
            R.styleable.ScreenHeader_uiScreenHeaderTitleVisible,
            true,
            gone = true
        )
        // With no subtitle attribute, the text is empty, isNotBlank is false, and the subtitle
        // becomes GONE unless the visibility attribute says otherwise.
        applyVisibility(
            typedArray,
            subtitle,
            R.styleable.ScreenHeader_uiScreenHeaderSubTitleVisible,
            subtitle.text.isNotBlank(),
            gone = true
        )
        applyVisibility(
            typedArray,
            secondSubtitle,
            R.styleable.ScreenHeader_uiScreenHeaderSecondSubtitleVisible,
            false,
            gone = true
        )
        applyVisibility(
            typedArray,
            action,
            R.styleable.ScreenHeader_uiScreenHeaderActionVisible,
            false,
            gone = true
        )
        // gone = false here, so a hidden divider becomes INVISIBLE and keeps its space in the
        // layout.
        applyVisibility(
            typedArray,
            bottomDivider,
            R.styleable.ScreenHeader_uiScreenHeaderBottomDividerVisible,
            false,
            gone = false
        )
        // A false value leaves the action button's drawables and layout params untouched.
        showActionArrow(
            typedArray.getBoolean(
                R.styleable.ScreenHeader_uiScreenHeaderShowActionArrow,
                false
            )
        )
        setContentAlignmentCenter(
            typedArray.getBoolean(
                R.styleable.ScreenHeader_uiScreenHeaderContentAlignmentCenter,
                false
            )
        )
        // The TypedArray is passed along so the buttons group can read its attributes before the
        // array is recycled below.
        applyButtonsGroupVisibility(
            typedArray.getBoolean(
                R.styleable.ScreenHeader_uiScreenHeaderShowButtonsGroup,
                false
            ),
            typedArray
        )

        // -1 marks an absent status attribute; any other int is mapped through ColorStatus.forId.
        typedArray.getInt(R.styleable.ScreenHeader_uiScreenHeaderSubtitleStatus, -1).apply {
            if (this != -1) {
                val colorStatus = ColorStatus.forId(this)
                setSubtitleStatus(colorStatus)
            }
        }
        // The default background is set after this step, so a custom background survives only when
        // uiScreenHeaderRemoveDefaultIconBackground is present.
        typedArray.getResourceId(R.styleable.ScreenHeader_uiScreenHeaderIconBackground, 0).apply {
            if (this != 0) {
                setIconBackground(this)
            }
        }

        // hasValue tests only presence, so even a false value for this attribute skips the default
        // background.
        if (!typedArray.hasValue(R.styleable.ScreenHeader_uiScreenHeaderRemoveDefaultIconBackground)) {
            setDefaultIconBackground()
        }
        // The icon is applied after the backgrounds; with no icon attribute, the image view is
        // hidden with GONE.
        applyIcon(typedArray, imageView, R.styleable.ScreenHeader_uiScreenHeaderIcon)

        // Recycle TypedArray
        typedArray.recycle()
    }

    private fun bindViews(view: View) {
        // Set during binding so the inflated children stack top to bottom.
        orientation = VERTICAL

        title = view.findViewById(R.id.header_title)
        subtitle = view.findViewById(R.id.header_subtitle)
        action = view.findViewById(R.id.header_action_button)
        bottomDivider = view.findViewById(R.id.header_bottom_divider)
        secondSubtitle = view.findViewById(R.id.header_second_subtitle)
        buttonsGroup = view.findViewById(R.id.screen_header_buttons_group)
        imageView = view.findViewById(R.id.screen_header_image)
    }

    private fun applyIcon(
        styledAttrs: TypedArray,
        imageView: ImageView,
        @StyleableRes attrId: Int,
    ) {
        val iconId = styledAttrs.getResourceId(attrId, 0)
        if (iconId != 0) {
            // setIcon also makes the image view VISIBLE when the drawable resolves to non-null.
            setIcon(AppCompatResources.getDrawable(context, iconId))
        } else {
            imageView.visibility = View.GONE
        }
    }

    private fun invokeClickBlock(
        block: (View) -> Unit,
        view: View,
    ) {
        block(view)
    }

    private fun applyText(
        styledAttrs: TypedArray,
        textView: TextView,
        @StyleableRes attrId: Int,
    ) {
        val textId = styledAttrs.getResourceId(attrId, 0)
        if (textId != 0) {
            // A resource ID wins; otherwise the raw string is used, which is null when the
            // attribute is unset.
            textView.text = context.getString(textId)
        } else {
            textView.text = styledAttrs.getString(attrId)
        }
    }

    private fun applyVisibility(
        styledAttrs: TypedArray,
        view: View,
        @StyleableRes attrId: Int,
        default: Boolean,
        gone: Boolean,
    ) {
        // The attribute may reference a bool resource such as @bool/x, which is read through
        // resources; otherwise the literal boolean is read with the given default.
        val VisibilityId = styledAttrs.getResourceId(attrId, 0)
        val visibility = if (VisibilityId != 0) {
            context.resources.getBoolean(VisibilityId)
        } else {
            styledAttrs.getBoolean(attrId, default)
        }

        view.visibility = if (visibility) {
            View.VISIBLE
        } else {
            // gone chooses between GONE, which frees the space, and INVISIBLE, which keeps it.
            if (gone) View.GONE else View.INVISIBLE
        }
    }

    private fun showActionArrow(showActionArrow: Boolean) {
        if (showActionArrow) {
            // Relative drawables put the arrow at the end edge: on the right for left-to-right
            // layouts and on the left for right-to-left ones.
            action.setCompoundDrawablesRelativeWithIntrinsicBounds(
                /* start = */
                0,
                /* top = */
                0,
                /* end = */
                R.drawable.ui_icon_arrow_right,
                /* bottom = */
                0
            )
            // New WRAP_CONTENT params replace the action button's existing ones, including any
            // margins from the inflated layout.
            val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // getDimension returns pixels as a float and toInt truncates, so a value of 16.5 px
            // becomes 16.
            params.marginStart = resources.getDimension(R.dimen.grid_2).toInt()
            action.layoutParams = params
        }
    }

    private fun applyButtonsGroupVisibility(
        show: Boolean,
        styledAttributes: TypedArray,
    ) {
        // A hidden group is GONE and is not configured, so its attributes are ignored.
        buttonsGroup.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            configureButtonsGroup(styledAttributes)
        }
    }

    fun setActionText(action: String?) {
        this.action.text = action
    }

    fun setActionVisibility(visible: Boolean) {
        // These visibility setters use GONE, not INVISIBLE, so hidden views give up their space.
        action.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBottomDividerVisibility(visible: Boolean) {
        bottomDivider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonGroupPrimaryClickListener(listener: OnClickListener?) {
        buttonsGroup.setPrimaryButtonOnClickListener(listener)
    }

    fun setButtonGroupSecondaryClickListener(listener: OnClickListener?) {
        buttonsGroup.setSecondaryButtonOnClickListener(listener)
    }

    fun setButtonGroupTextSecondaryClickListener(listener: OnClickListener?) {
        buttonsGroup.setSecondaryTextButtonOnClickListener(listener)
    }

    fun setContentAlignmentCenter(centerText: Boolean) {
        if (centerText) {
            // CENTER centers both horizontally and vertically; START below follows the layout
            // direction.
            title.gravity = Gravity.CENTER
            subtitle.gravity = Gravity.CENTER
            secondSubtitle.gravity = Gravity.CENTER
        } else {
            title.gravity = GravityCompat.START
            subtitle.gravity = GravityCompat.START
            secondSubtitle.gravity = GravityCompat.START
        }
    }

    fun setIcon(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
        // A null drawable both clears the image and hides the view.
        imageView.visibility = if (drawable != null) View.VISIBLE else View.GONE
    }

    fun setIconBackground(drawable: Drawable?) {
        // Passing null removes the background, including the default one set during construction.
        imageView.background = drawable
    }

    fun setOnClickActionListener(listener: OnClickListener?) {
        action.setOnClickListener(listener)
    }

    fun setSecondSubtitle(@StringRes secondSubtitleId: Int) {
        // Resolves the resource and defers to the CharSequence overload, so empty text still hides
        // the view.
        setSecondSubtitle(resources.getString(secondSubtitleId))
    }

    /**
     * Sets secondary subtitle text.
     */
    fun setSecondSubtitle(text: CharSequence?) {
        // Visibility is decided from the incoming text before it is assigned.
        setTextViewVisibility(secondSubtitle, text)
        secondSubtitle.text = text
    }

    fun setSubtitle(@StringRes subtitleResId: Int) {
        setSubtitle(resources.getString(subtitleResId))
    }

    /**
     * Sets subtitle text.
     */
    fun setSubtitle(text: CharSequence?) {
        setTextViewVisibility(subtitle, text)
        subtitle.text = text
    }

    fun setSubtitleContentDescription(contentDescription: CharSequence?) {
        subtitle.contentDescription = contentDescription
    }

    fun setSubtitleStatus(status: ColorStatus) {
        // R.color.__ui_undef is passed as the third argument to ColorUtils.resolveColor along with
        // the status caption color.
        val color = ColorUtils.resolveColor(context, status.captionColor, R.color.__ui_undef)
        // ColorStateList.valueOf applies one color to every state of the subtitle.
        subtitle.setTextColor(ColorStateList.valueOf(color))
    }

    fun setSubtitleVisibility(visible: Boolean) {
        subtitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(@StringRes textResId: Int) {
        setTitle(resources.getString(textResId))
    }

    /**
     * Sets header title text.
     */
    fun setTitle(text: CharSequence?) {
        setTextViewVisibility(title, text)
        title.text = text
    }

    fun setTitleContentDescription(contentDescription: CharSequence?) {
        title.contentDescription = contentDescription
    }

    fun setTitleVisibility(visible: Boolean) {
        title.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setActionText(
        @StringRes actionResId: Int,
    ) {
        setActionText(resources.getString(actionResId))
    }

    fun setIcon(
        @DrawableRes drawableRes: Int,
    ) {
        // AppCompatResources loads vector drawables on older API levels; the result goes through
        // setIcon, so visibility follows as well.
        setIcon(AppCompatResources.getDrawable(context, drawableRes))
    }

    fun setIconBackground(
        @DrawableRes drawableRes: Int,
    ) {
        // Unlike the Drawable overload, this takes a drawable resource ID and sets it directly
        // with setBackgroundResource.
        imageView.setBackgroundResource(drawableRes)
    }

    fun setOnClickActionListener(block: (View) -> Unit) {
        // The lambda is wrapped in a listener that forwards the clicked view to invokeClickBlock,
        // replacing any earlier listener.
        action.setOnClickListener { view -> invokeClickBlock(block, view) }
    }

    /**
     * This is used to keep backward compatibility with old icon background. In next release
     * default background will be removed.
     */
    @Deprecated(
        message = "This is used to keep backward compatibility with old icon background. " +
            "In next release default background will be removed.",
        replaceWith = ReplaceWith("setIconBackground(Drawable)"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Called only from applyAttributes when the remove-default attribute is absent.
     */
    private fun setDefaultIconBackground() {
        imageView.setBackgroundResource(R.drawable.ui_bg_screen_header_icon)
    }
}
