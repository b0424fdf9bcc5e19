/*
 * After device boot completes, initializes the ping singleton with the application context so it
 * is ready before any ping is sent; the intent's contents are not read.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class DeviceBootCompletedReceiver : BroadcastReceiver() {
    companion object {
        private val tag = NPWPackageReplacedReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(tag, "Device Boot Completed Receiver Event")
        PingImplement.getInstance().init(context.applicationContext)
    }
}
