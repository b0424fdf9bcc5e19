/*
 * The attribute value minus one is the ordinal, so value 3 selects SUBTITLE_ICON.
 */
package com.avast.android.ui.view

/**
 * The CardSpec2 variants; the card2Type attribute numbers them from 1 in this order.
 */
enum class CardType {
    ACTION,
    SUBTITLE_TEXT,
    SUBTITLE_ICON,
    DISABLED
}
