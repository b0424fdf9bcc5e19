/*
 * Shows an icon over a background that is tinted according to a color status. The child layout is
 * inflated either when XML inflation finishes or on the first setBadge call, so setBadge works for
 * badges declared in layout files and for badges built in code. Each setBadge call sets the icon
 * and then tints the announcement_case background with the style resolved for the status.
 */
package com.avast.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.avast.android.ui.R
import com.avast.android.ui.enums.ColorStatus
import com.avast.android.ui.utils.AttrsUtils
import com.avast.android.ui.utils.ColorUtils

class AppWallBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private fun applyColorStatus(colorStatus: ColorStatus) {
        val view: ViewGroup = findViewById(R.id.announcement_case)
        // Resolves the style referenced by the status's theme attribute, using 0 as the fallback,
        // before the background is tinted.
        val style = AttrsUtils.resolveStyle(context, colorStatus.colorAttr, 0)
        ColorUtils.setTintForDrawable(view.background, style)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is added after inflation finishes when the badge comes from XML; a badge
        // created in code gets its layout from setBadge.
        LayoutInflater.from(context).inflate(R.layout.ui_view_app_wall_badge, this)
    }

    fun setBadge(@DrawableRes iconResource: Int, colorStatus: ColorStatus) {
        // A missing icon view means the layout is not inflated yet, so this path adds the layout
        // only once.
        if (findViewById<ImageView>(R.id.badge_icon) == null) LayoutInflater.from(context).inflate(R.layout.ui_view_app_wall_badge, this)
        val icon: ImageView = findViewById(R.id.badge_icon)
        icon.setImageResource(iconResource)
        // The six listed statuses are applied as given; any other ColorStatus value is shown with
        // the ATTENTION style.
        when (colorStatus) {
            ColorStatus.NORMAL,
            ColorStatus.ACCENT,
            ColorStatus.CRITICAL,
            ColorStatus.ATTENTION,
            ColorStatus.PREMIUM,
            ColorStatus.SUCCESS -> applyColorStatus(colorStatus)
            else -> applyColorStatus(ColorStatus.ATTENTION)
        }
    }
}
