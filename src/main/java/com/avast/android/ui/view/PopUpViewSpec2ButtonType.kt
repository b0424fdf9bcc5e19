/*
 * H_ names the horizontal pair and V_ the vertical three, each numbered from 1.
 */
package com.avast.android.ui.view

/**
 * PopUpViewSpec2's buttons: two in the horizontal group, three in the vertical one.
 */
enum class PopUpViewSpec2ButtonType {
    H_BUTTON1,
    H_BUTTON2,
    V_BUTTON1,
    V_BUTTON2,
    V_BUTTON3
}
