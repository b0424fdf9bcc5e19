/*
 * Attribute value 1 selects SubTitleTypeBig and 2 selects SubTitleTypeSmall.
 */
package com.avast.android.ui.view

/**
 * PopUpViewSpec2's subtitle size; its attribute numbers them from 1 in this order.
 */
enum class SubTitleType {
    SubTitleTypeBig,
    SubTitleTypeSmall
}
