/*
 * Sends autofill, keyboard and add-login event pings, all under T value 36, and each sets one
 * single-letter key to 1 so that one ping records one event.
 */
package com.lanretro.mobile.idsafe.ping

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object PingAutofillExt : BasePing() {

    fun addLoginAndFilled() {
        sendInstantPing("36", "G", "1")
    }

    fun autofillServiceAppFillSuccess() {
        sendInstantPing("36", "N", "1")
    }

    /**
     * The package name goes in the info column only when it is non-null; a null name still sends
     * O=1, just without it.
     */
    fun autofillServiceBrowserFillSuccess(packageName: String?) {
        val params = hashMapOf<String, String>()
        params["O"] = "1"
        packageName?.let { params[COLUMN_INFO] = it }
        sendInstantPing("36", params)
    }

    fun filledFromSearch() {
        sendInstantPing("36", "D", "1")
    }

    fun imeAppFillSuccess() {
        sendInstantPing("36", "P", "1")
    }

    /**
     * As with the browser autofill ping, a null package name sends Q=1 with no info entry.
     */
    fun imeBrowserFillSuccess(packageName: String?) {
        val params = hashMapOf<String, String>()
        params["Q"] = "1"
        packageName?.let { params[COLUMN_INFO] = it }
        sendInstantPing("36", params)
    }

    fun imeFillSuccess() {
        sendInstantPing("36", "A", "1")
    }

    fun imeTappedAddLogin() {
        sendInstantPing("36", "E", "1")
    }

    fun imeTappedSearch() {
        sendInstantPing("36", "B", "1")
    }

    fun tappedAddLoginFromList() {
        sendInstantPing("36", "F", "1")
    }

}
