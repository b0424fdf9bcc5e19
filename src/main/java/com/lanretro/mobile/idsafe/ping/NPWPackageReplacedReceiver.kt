/*
 * After the app package is replaced, re-initializes the ping singleton with the application
 * context, sends the install ping with a true flag, marks the app as updated and clears both
 * rate-dialog flags. init runs before installPing so the singleton is set up before it sends.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager

class NPWPackageReplacedReceiver : BroadcastReceiver() {
    companion object {
        private val tag = NPWPackageReplacedReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(tag, "NPW package replaced event")
        PingImplement.getInstance().init(context.applicationContext)
        PingImplement.getInstance().installPing(context, true)
        ConfigurationManager.getInstance().setAppUpdated(true)
        ConfigurationManager.getInstance().setSpecialFeatureNeverRateDialog(false)
        ConfigurationManager.getInstance().setSpecialFeatureRateDialog(false)
    }
}
