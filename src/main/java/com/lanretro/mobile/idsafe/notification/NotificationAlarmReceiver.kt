/*
 * Receives the alarm broadcast set up by AppNotificationManager and reads back the data and the
 * optional tap and dismiss intents from its extras. It then shows the notification. The class is
 * open so a subclass can be passed as the receiver class.
 */
package com.lanretro.mobile.idsafe.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

open class NotificationAlarmReceiver : BroadcastReceiver() {
    companion object {
        const val CONTENT_INTENT = "contentIntent"
        const val DELETE_INTENT = "deleteIntent"
        const val DATA = "data"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val contentPendingIntent:PendingIntent?
        val deletePendingIntent:PendingIntent?
        val notificationData:NotificationData?
        if (Build.VERSION.SDK_INT >= 33) {
            contentPendingIntent = intent?.getParcelableExtra(CONTENT_INTENT, PendingIntent::class.java)
            deletePendingIntent = intent?.getParcelableExtra(DELETE_INTENT, PendingIntent::class.java)
            notificationData = intent?.getParcelableExtra(DATA, NotificationData::class.java)
        } else {
            contentPendingIntent = intent?.getParcelableExtra(CONTENT_INTENT)
            deletePendingIntent = intent?.getParcelableExtra(DELETE_INTENT)
            notificationData = intent?.getParcelableExtra(DATA)
        }
        // Without data there is nothing to show, so a broadcast that lacks it is ignored.
        if(notificationData == null) return
        Log.d("AppNotificationManager", "NotificationAlarmReceiver : show notification")
        AppNotificationManager.showNotification(context, notificationData, contentPendingIntent, deletePendingIntent)
    }
}
