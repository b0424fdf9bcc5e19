/*
 * Sends pings for the autofill promotion screen and the permission screen that follows it, all
 * with T value 50. Each method sets a different single-letter key to 1, covering when the promo or
 * permission options are shown, which button is clicked, and whether the accessibility or autofill
 * state changed.
 */
package com.lanretro.mobile.idsafe.ping

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object PingAutofillPromotional : BasePing() {

    fun promoClickedEnableNow() {
        sendInstantPing("50", "E", "1")
    }

    fun promoClickedGotIt() {
        sendInstantPing("50", "D", "1")
    }

    fun promoScreenShown() {
        sendInstantPing("50", "A", "1")
    }

    fun promoShownOfferedToEnable() {
        sendInstantPing("50", "B", "1")
    }

    fun promoShownWithJustInfo() {
        sendInstantPing("50", "C", "1")
    }

    fun permissionScrClickedAccessibility() {
        sendInstantPing("50", "I", "1")
    }

    fun permissionScrClickedAutofill() {
        sendInstantPing("50", "H", "1")
    }

    fun permissionScrOfferedAccessibility() {
        sendInstantPing("50", "G", "1")
    }

    fun permissionScrOfferedAutofill() {
        sendInstantPing("50", "F", "1")
    }

    fun permissionScrStateChangedAccessibility() {
        sendInstantPing("50", "K", "1")
    }

    fun permissionScrStateChangedAutofill() {
        sendInstantPing("50", "J", "1")
    }

}
