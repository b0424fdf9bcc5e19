/*
 * Sends rate-app dialog pings with T value 47, using the caller's identifier as the key and
 * setting it to 1.
 */
package com.lanretro.mobile.idsafe.ping

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object PingRateAppDialog : BasePing() {
    fun sendPingForRateAppDialog(pingIdentifier: String) {
        sendInstantPing("47", pingIdentifier, "1")
    }

    const val CANNOT_OPEN_PLAY_STORE = "H"
}
