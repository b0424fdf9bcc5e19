/*
 * Sends accessibility fill pings under T value 12: app fills set Y=1, and browser fills set Z=1
 * plus the package name when it is not null.
 */
package com.lanretro.mobile.idsafe.ping

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object PingAccessibility : BasePing() {

    fun accessibilityAppFillSuccess() {
        sendInstantPing("12", "Y", "1")
    }

    fun accessibilityBrowserFillSuccess(packageName: String?) {
        val params = hashMapOf<String, String>()
        params["Z"] = "1"
        packageName?.let { params[COLUMN_INFO] = it }
        sendInstantPing("12", params)
    }

}
