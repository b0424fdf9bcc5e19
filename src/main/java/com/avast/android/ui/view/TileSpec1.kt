package com.avast.android.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiLayoutNawTileSpec1Binding
import com.google.android.material.color.MaterialColors

/**
 * Custom view with a title, subtitle, icon, and optional action icon.
 * The TileSpec1 is created from a view binding, and configured via XML attributes. It supports
 * setting different texts and colors (for the title, subtitle, and the action text) through XML or
 * via setters.
 */
@SuppressLint("NewApi")
@StabilityInferred(parameters = 0)
class TileSpec1 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflates the layout with this view as parent, so the inflated children attach directly to
     * this ConstraintLayout and the returned root is this view itself.
     */
    private val viewRoot = View.inflate(context, R.layout.ui_layout_naw_tile_spec1, this)

    /**
     * Binding must be created after inflation above; property initializers run in order, so moving
     * this before viewRoot would bind to an empty hierarchy.
     */
    private val binding: UiLayoutNawTileSpec1Binding = UiLayoutNawTileSpec1Binding.bind(viewRoot)

    init {

        // Each attribute below is applied only when present; zero colors and sizes are treated as
        // unset, so a fully transparent color (0) cannot be set from XML.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TileSpec1, defStyle, 0)

        typedArray.getDrawable(R.styleable.TileSpec1_tileIcon)?.let { setIcon(it) }
        typedArray.getText(R.styleable.TileSpec1_tileTitle)?.let { setTitle(it) }
        typedArray.getColor(R.styleable.TileSpec1_tileTitleColor, 0).takeIf { it != 0 }
            ?.let { binding.nawTileTitle.setTextColor(it) }
        // The resolved size is already in pixels, so it is applied as pixels to avoid scaling it
        // a second time.
        typedArray.getDimensionPixelSize(R.styleable.TileSpec1_tileTitleSize, 0).takeIf { it != 0 }
            ?.let { binding.nawTileTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        typedArray.getDrawable(R.styleable.TileSpec1_tileActionIcon)?.let { setActionIcon(it) }
        // Falls back to a default description string, so the action icon always gets a content
        // description unless the attribute explicitly resolves to 0.
        typedArray.getResourceId(
            R.styleable.TileSpec1_tileActionIconContentDescription,
            R.string.action_icon_content_description
        ).takeIf { it != 0 }?.let { setActionIconContentDescription(it) }
        // Always called, so a missing subtitle attribute hides the subtitle view instead of
        // leaving the layout default visible.
        setSubtitle(typedArray.getText(R.styleable.TileSpec1_tileSubtitle) ?: "")
        typedArray.getColor(R.styleable.TileSpec1_tileSubtitleColor, 0).takeIf { it != 0 }
            ?.let { binding.nawTileSubtitle.setTextColor(it) }
        typedArray.getDimensionPixelSize(R.styleable.TileSpec1_tileSubtitleSize, 0).takeIf { it != 0 }
            ?.let { binding.nawTileSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }

        // Likewise, a missing action text hides the action text view.
        setActionText(typedArray.getText(R.styleable.TileSpec1_tileActionText) ?: "")
        typedArray.getColor(R.styleable.TileSpec1_tileActionTextColor, 0).takeIf { it != 0 }
            ?.let { binding.nawTileActionText.setTextColor(it) }
        typedArray.getDimensionPixelSize(R.styleable.TileSpec1_tileActionTextSize, 0).takeIf { it != 0 }
            ?.let { binding.nawTileActionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }

        // Must come after every read; the TypedArray cannot be used once recycled.
        typedArray.recycle()
    }

    fun hideIcon() {
        binding.nawTileIcon.visibility = GONE
    }

    /**
     * Restores the regular icon in place of the progress circle, even if hideIcon was called
     * before.
     */
    fun hideProgressIcon() {
        binding.nawTileIcon.visibility = VISIBLE
        binding.nawTileProgressCircle.visibility = GONE
    }

    fun setActionButtonClickListener(listener: View.OnClickListener?) {
        binding.nawTileActionIcon.setOnClickListener(listener)
    }

    /**
     * Sets the action icon for the NawTile.
     *
     * @param actionIcon The drawable representing the action icon.
     *                   Set to null to hide the action icon.
     */
    fun setActionIcon(actionIcon: Drawable?) {
        if (actionIcon == null) {
            binding.nawTileActionIcon.visibility = GONE
        } else {
            binding.nawTileActionIcon.visibility = VISIBLE
            binding.nawTileActionIcon.setImageDrawable(actionIcon)
        }
    }

    /**
     * Sets the action icon content description for the NawTile.
     *
     * @param res The resource ID of the content description string.
     */
    fun setActionIconContentDescription(res: Int) {
        // Throws if the resource ID does not exist.
        val contentDescription = resources.getString(res)
        binding.nawTileActionIcon.contentDescription = contentDescription
    }

    fun setActionText(text: CharSequence?) {
        // Empty and null both hide the view; the previous text is left in place.
        if (text == null || text.isEmpty()) {
            binding.nawTileActionText.visibility = GONE
        } else {
            binding.nawTileActionText.visibility = VISIBLE
            binding.nawTileActionText.text = text
        }
    }

    /**
     * Expects a theme attribute, not a color value; MaterialColors resolves it against the view's
     * theme and throws if the attribute is absent.
     */
    fun setActionTextColor(@AttrRes color: Int) {
        binding.nawTileActionText.setTextColor(MaterialColors.getColor(binding.nawTileActionText, color))
    }

    /**
     * The size is taken as SP, so callers passing pixels get scaled output.
     */
    fun setActionTextSizeInSP(size: Int) {
        binding.nawTileActionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setActionTextStyle(@StyleRes style: Int) {
        binding.nawTileActionText.setTextAppearance(style)
    }

    fun setActionTextTypeFace(typeface: Typeface) {
        binding.nawTileActionText.typeface = typeface
    }

    /**
     * Sets the icon for the NawTile.
     *
     * @param icon The drawable representing the icon.
     */
    fun setIcon(icon: Drawable) {
        // Also makes the icon visible, undoing an earlier hideIcon.
        binding.nawTileIcon.setImageDrawable(icon)

        showIcon()
    }

    /**
     * Sets the subtitle text for the NawTile.
     *
     * @param resId The resource ID of the subtitle text.
     *              Set to 0 to hide the subtitle.
     */
    fun setSubtitle(@StringRes resId: Int) {
        // 0 hides the subtitle; any other ID must resolve or getText throws.
        if (resId == 0) {
            binding.nawTileSubtitle.visibility = GONE
        } else {
            binding.nawTileSubtitle.visibility = VISIBLE
            binding.nawTileSubtitle.text = resources.getText(resId)
        }
    }

    /**
     * Sets the color of the subtitle text.
     *
     * @param color The theme attribute of the color.
     */
    fun setSubtitleColor(@AttrRes color: Int) {
        binding.nawTileSubtitle.setTextColor(MaterialColors.getColor(binding.nawTileSubtitle, color))
    }

    fun setSubtitleStyle(@StyleRes style: Int) {
        binding.nawTileSubtitle.setTextAppearance(style)
    }

    fun setSubtitleTextSizeInSP(size: Int) {
        binding.nawTileSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setSubtitleTypeFace(typeface: Typeface) {
        binding.nawTileSubtitle.typeface = typeface
    }

    /**
     * Sets the title for the NawTile.
     *
     * @param resId The resource ID of the title string.
     */
    fun setTitle(@StringRes resId: Int) {
        binding.nawTileTitle.text = resources.getString(resId)
    }

    /**
     * Sets the text color of the title.
     *
     * @param color The theme attribute of the color.
     */
    fun setTitleColor(@AttrRes color: Int) {
        binding.nawTileTitle.setTextColor(MaterialColors.getColor(binding.nawTileTitle, color))
    }

    /**
     * Sets the action icon to be displayed in tile next to the title.
     *
     * @param actionIcon The drawable representing the action icon. Pass null to hide the action icon.
     */
    fun setTitleIcon(actionIcon: Drawable?) {
        // Separate from the action icon; this one sits beside the title.
        if (actionIcon != null) {
            binding.nawTileTitleIcon.visibility = VISIBLE
            binding.nawTileTitleIcon.setImageDrawable(actionIcon)
        } else {
            binding.nawTileTitleIcon.visibility = GONE
        }
    }

    fun setTitleStyle(@StyleRes style: Int) {
        binding.nawTileTitle.setTextAppearance(style)
    }

    fun setTitleTextSizeInSP(size: Int) {
        binding.nawTileTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun showIcon() {
        binding.nawTileIcon.visibility = VISIBLE
    }

    /**
     * The icon and progress circle are mutually exclusive; call hideProgressIcon to switch back.
     */
    fun showProgressIcon() {
        binding.nawTileIcon.visibility = GONE
        binding.nawTileProgressCircle.visibility = VISIBLE
    }

    /**
     * Sets the title for the NawTile.
     *
     * @param text The title text.
     */
    fun setTitle(text: CharSequence) {
        binding.nawTileTitle.text = text
    }

    /**
     * Sets the action icon content description for the NawTile.
     *
     * @param label The content description text.
     */
    fun setActionIconContentDescription(label: String) {
        binding.nawTileActionIcon.contentDescription = label
    }

    /**
     * Sets the icon for the NawTile.
     *
     * @param resId The resource ID of the drawable representing the icon.
     */
    fun setIcon(@DrawableRes resId: Int) {
        // Sets the image drawable, replacing one set via the Drawable overload.
        binding.nawTileIcon.setImageResource(resId)

        showIcon()
    }

    /**
     * Sets the action icon for the NawTile.
     *
     * @param resId The resource ID of the drawable representing the action icon.
     *              Set to 0 to hide the action icon.
     */
    fun setActionIcon(@DrawableRes resId: Int) {
        // 0 hides the icon; the old image is kept while hidden.
        if (resId == 0) {
            binding.nawTileActionIcon.visibility = GONE
        } else {
            binding.nawTileActionIcon.visibility = VISIBLE
            // Sets the image like setIcon(Int) and the Drawable overload.
            binding.nawTileActionIcon.setImageResource(resId)
        }
    }

    /**
     * Sets the subtitle text for the NawTile.
     *
     * @param text The subtitle text.
     */
    fun setSubtitle(text: CharSequence?) {
        // Empty text hides the subtitle, matching the behavior of setSubtitle(0).
        if (text == null || text.isEmpty()) {
            binding.nawTileSubtitle.visibility = GONE
        } else {
            binding.nawTileSubtitle.visibility = VISIBLE
            binding.nawTileSubtitle.text = text
        }
    }
}
