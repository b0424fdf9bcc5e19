/*
 * Enumerates the status card variants; each pairs the integer id read from the uiStatusCardType
 * attribute with theme attributes for message text style, card background color and button style,
 * plus an icon drawable, all consumed by StatusCard.setStatusCardType.
 */
package com.avast.android.ui.view.card

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.avast.android.ui.R

enum class StatusCardType(val id: Int,
                          @AttrRes val messageTextStyleAttr: Int,
                          @AttrRes val backgroundAttr: Int,
                          @AttrRes val btnStyle: Int,
                          @DrawableRes val image: Int) {
    SUCCESS(
        id = 0,
        messageTextStyleAttr = R.attr.uiStatusCardMessageSuccessStyle,
        backgroundAttr = R.attr.colorSuccess,
        btnStyle = R.attr.uiStatusCardButtonOkStyle,
        image = R.drawable.ic_status_card_success
    ),
    ATTENTION(
        id = 1,
        messageTextStyleAttr = R.attr.uiStatusCardMessageAttentionStyle,
        backgroundAttr = R.attr.colorAttention,
        btnStyle = R.attr.uiStatusCardButtonAttentionStyle,
        image = R.drawable.ic_status_card_attention
    ),
    CRITICAL(
        id = 2,
        messageTextStyleAttr = R.attr.uiStatusCardMessageCriticalStyle,
        backgroundAttr = R.attr.colorCritical,
        btnStyle = R.attr.uiStatusCardButtonCriticalStyle,
        image = R.drawable.ic_status_card_critical
    );

    companion object {

        @JvmStatic
        fun forId(id: Int): StatusCardType {
            for (type in values()) {
                if (type.id == id) return type
            }
            return SUCCESS
        }
    }
}
