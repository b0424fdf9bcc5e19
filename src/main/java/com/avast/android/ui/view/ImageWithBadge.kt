package com.avast.android.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewIconWithStatusBinding
import com.avast.android.ui.utils.ColorUtils
import com.avast.android.ui.utils.DrawableUtils
import com.avast.android.ui.utils.ViewUtils

/**
 * Main image that can have circle badge with image or text.
 */
class ImageWithBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = UiViewIconWithStatusBinding.inflate(LayoutInflater.from(context), this, true)

    val drawable: Drawable?
        get() = binding.uiViewIconWithStatusImage.drawable

    /**
     * Method enables possibility to manipulate main image
     */
    val mainImageView: ImageView
        get() = binding.uiViewIconWithStatusImage

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ImageWithBadge, 0, 0).apply {
            val mainIconBorder = getBoolean(R.styleable.ImageWithBadge_uiImageWithBadgeMainIconShowBorder, false)
            // An unset or unknown status id falls through forId, which returns SUCCESS for any id
            // it does not match, so the default of -1 maps to NONE only because NONE declares id
            // -1.
            val statusType = StatusType.forId(getInt(R.styleable.ImageWithBadge_uiImageWithBadgeStatus, -1))
            // Status is applied before the image and padding, so it only styles the badge and
            // stroke; with NONE and no border nothing is changed.
            setStatusType(statusType, mainIconBorder)
            setImage(getDrawable(R.styleable.ImageWithBadge_uiImageWithBadgeMainIcon))
            setMainIconPadding(getDimensionPixelSize(R.styleable.ImageWithBadge_uiImageWithBadgeMainIconPadding, 0))
            // Always resets circle cropping to off, regardless of any attribute, so callers must
            // enable it after inflation.
            setForceCropMainImageIntoCircle(false)

            // The typed array must be recycled once all attributes are read; reading from it
            // afterwards is not allowed.
            recycle()
        }
    }

    /**
     * Sets background color of badge
     */
    fun setBadgeColor(@AttrRes color: Int) {
        binding.uiViewIconWithStatusCircleView.circleBackgroundColor = ColorUtils.resolveColor(context, color)
    }

    /**
     * Sets drawable of badge
     */
    fun setBadgeDrawable(@DrawableRes color: Int) {
        binding.uiViewIconWithStatusCircleView.circleBackgroundDrawable = color
    }

    /**
     * Sets icon of badge
     */
    fun setBadgeIcon(@DrawableRes icon: Int) {
        binding.uiViewIconWithStatusCircleView.setImageResource(icon)
    }

    /**
     * Sets badge number. Max allowed number is 9, above that it will show '9+'.
     */
    fun setBadgeNumber(number: Int) {
        // Switches the badge to MAIN colors first so the number is drawn with the MAIN text color;
        // MAIN has badgeIcon -1, so no icon is set over the text.
        setStatusType(StatusType.MAIN)
        binding.uiViewIconWithStatusCircleView.text = formatBadgeNumber(number)
    }

    /**
     * Sets color of text in badge
     */
    fun setBadgeTextColor(@AttrRes color: Int) {
        binding.uiViewIconWithStatusCircleView.textColor = ColorUtils.resolveColor(context, color)
    }

    /**
     * Prepares badge number string from cutting too big numbers to '9+'.
     */
    private fun formatBadgeNumber(number: Int) = when {
        // Negative input shows "0", e.g. -3 gives "0", 7 gives "7" and 12 gives "9+".
        number < 0 -> "0"
        number > 9 -> "9+"
        else -> "$number"
    }

    /**
     * Sets whether should main image be forced to be circular or scaled to fit.
     */
    fun setForceCropMainImageIntoCircle(crop: Boolean) {
        binding.uiViewIconWithStatusImage.forceCircleCrop = crop
    }

    /**
     * Sets whether should status image be forced to be circular or scaled to fit.
     */
    fun setForceCropStatusImageIntoCircle(crop: Boolean) {
        binding.uiViewIconWithStatusCircleView.forceCircleCrop = crop
    }

    /**
     * Sets main image.
     */
    fun setImage(image: Drawable?) {
        binding.uiViewIconWithStatusImage.setImageDrawable(image)
    }

    /**
     * Sets background color of main icon.
     */
    fun setMainIconBackgroundColor(@AttrRes color: Int) {
        binding.uiViewIconWithStatusImage.circleBackgroundColor = ColorUtils.resolveColor(context, color)
    }

    /**
     * Sets padding for main icon
     */
    fun setMainIconPadding(padding: Int) {
        binding.uiViewIconWithStatusImage.setPadding(padding, padding, padding, padding)
    }

    /**
     * Updates color of stroke to match status color
     */
    fun setMainImageStatusType(statusType: StatusType, withBadge: Boolean = false) {
        if (withBadge) {
            // Stroke geometry is only changed when a badge is present; without it the previous
            // parameters stay.
            binding.uiViewIconWithStatusImage.setStrokeParameters(80f, 290f)
        }

        binding.uiViewIconWithStatusImage.strokeColor = ColorUtils.resolveColor(context, statusType.badgeBackgroundAttr)
        binding.uiViewIconWithStatusImage.strokeWidth = ViewUtils.dpToPx(context, 2F)
    }

    /**
     * Sets status layout in the main image to match color of status
     */
    fun setStatusType(statusType: StatusType) {
        // A badgeBackgroundDrawable of 0 means a plain resolved color; otherwise the attribute is
        // resolved to a drawable, which only LOCKED supplies.
        if (statusType.badgeBackgroundDrawable == 0) {
            binding.uiViewIconWithStatusCircleView.circleBackgroundColor = ColorUtils.resolveColor(context, statusType.badgeBackgroundAttr)
        } else {
            binding.uiViewIconWithStatusCircleView.circleBackgroundDrawable =
                DrawableUtils.resolveDrawable(
                    context,
                    statusType.badgeBackgroundDrawable
                )
        }
        binding.uiViewIconWithStatusCircleView.textColor = ColorUtils.resolveColor(context, statusType.badgeOnBackgroundColorAttr)

        // MAIN uses -1 to skip the icon so the badge can show text; NONE passes 0, which still
        // reaches setImageResource.
        if (statusType.badgeIcon >= 0) {
            binding.uiViewIconWithStatusCircleView.setImageResource(statusType.badgeIcon)
        }
        // Always applies the same stroke parameters, also used by setMainImageStatusType with a
        // badge.
        binding.uiViewIconWithStatusImage.setStrokeParameters(80f, 290f)
    }

    /**
     * Sets status type (image/icon) in the main image to match color of status
     */
    fun setStatusType(statusType: StatusType, withBorder: Boolean = false) {
        // NONE leaves the badge untouched, but its colorOnSurfaceLight attribute is still used for
        // the border when withBorder is true.
        if (statusType != StatusType.NONE) {
            setStatusType(statusType)
        }

        if (withBorder) {
            binding.uiViewIconWithStatusImage.strokeColor = ColorUtils.resolveColor(context, statusType.badgeBackgroundAttr)
            binding.uiViewIconWithStatusImage.strokeWidth = ViewUtils.dpToPx(context, 2F)
        }
    }
    /**
     * Sets drawable of badge
     */
    fun setBadgeIcon(icon: Drawable) {
        binding.uiViewIconWithStatusCircleView.setImageDrawable(icon)
    }

    /**
     * Sets main image.
     */
    fun setImage(@DrawableRes imageRes: Int) {
        binding.uiViewIconWithStatusImage.setImageResource(imageRes)
    }

    /**
     * Sets main image.
     */
    fun setImage(bitmap: Bitmap?) {
        binding.uiViewIconWithStatusImage.setImageBitmap(bitmap)
    }

    companion object {}

    enum class StatusType(
        val id: Int,
        @AttrRes val badgeBackgroundAttr: Int,
        @DrawableRes val badgeIcon: Int,
        @AttrRes val badgeOnBackgroundColorAttr: Int,
        @AttrRes val badgeBackgroundDrawable: Int
    ) {
        NONE(-1, R.attr.colorOnSurfaceLight, 0, 0, 0),
        SUCCESS(0, R.attr.colorSuccess, R.drawable.ui_ic_16_status_success, R.attr.colorOnSuccess, 0),
        ATTENTION(1, R.attr.colorAttention, R.drawable.ui_ic_16_status_attention, R.attr.colorOnAttention, 0),
        CRITICAL(2, R.attr.colorCritical, R.drawable.ui_ic_16_status_failed, R.attr.colorOnCritical, 0),
        MAIN(3, R.attr.colorMain, -1, R.attr.colorOnMain, 0),
        LOCKED(4, R.attr.colorPremium, R.drawable.ui_ic_16_status_locked, R.attr.colorOnPremium, R.attr.uiImageWithBadgeLockedBadgeBackground);

        companion object {

            @JvmStatic
            fun forId(id: Int): StatusType {
                // Linear scan over all values; the first matching id wins, so ids must stay
                // unique.
                for (status in values()) {
                    if (status.id == id) {
                        return status
                    }
                }

                // Any id not listed, including malformed attribute values, falls back to SUCCESS
                // rather than NONE.
                return SUCCESS
            }
        }
    }
}
