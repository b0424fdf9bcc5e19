package com.avast.android.ui.view

import androidx.annotation.AttrRes
import com.avast.android.ui.R

/**
 * Type of the banner.
 */
enum class BannerType(val id: Int, @AttrRes val messageTextAppearanceAttr: Int, @AttrRes val backgroundAttr: Int) {
    /**
     * Default banner type, used by default.
     */
    DEFAULT(
        id = 0,
        messageTextAppearanceAttr = R.attr.uiBannerDefaultMessageTextAppearance,
        backgroundAttr = R.attr.uiBannerDefaultBackground
    ),

    /**
     * Urgent banner type, used for important information.
     */
    URGENT(
        id = 1,
        messageTextAppearanceAttr = R.attr.uiBannerUrgentMessageTextAppearance,
        backgroundAttr = R.attr.uiBannerUrgentBackground
    );

    companion object {
        /**
         * Returns banner type for given id or [DEFAULT] if there is no banner type for given id.
         *
         * @param id banner type id
         * @return [BannerType]
         */
        @JvmStatic
        fun forId(id: Int): BannerType = values().let { values ->
            val index = values.indexOfFirst { it.id == id }
            // indexOfFirst gives -1 when no id matches, and getOrElse maps that index to DEFAULT.
            values.getOrElse(index) { DEFAULT }
        }
    }
}
