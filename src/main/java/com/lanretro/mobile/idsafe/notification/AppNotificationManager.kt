/*
 * Schedules, cancels and posts local notifications described by NotificationData.
 * scheduleNotification packs the data and the optional tap and dismiss intents into a broadcast
 * PendingIntent and registers it with AlarmManager. When the alarm fires, the receiver
 * (NotificationAlarmReceiver unless another class is given) unpacks the extras and calls
 * showNotification. cancelNotification rebuilds the same PendingIntent so AlarmManager can match
 * it and drop the pending alarm. showNotification creates the channel named in the data and then
 * posts the notification under the data's id.
 */
package com.lanretro.mobile.idsafe.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lanretro.mobile.idsafe.R

object AppNotificationManager {
    const val TAG = "AppNotificationManager"

    /**
     * Puts the data and any supplied intents as extras on an explicit intent to receiverClass,
     * falling back to NotificationAlarmReceiver when it is null. The extra keys must match the
     * ones the receiver reads back.
     */
    private fun buildPendingIntent(context: Context, notificationData: NotificationData,
                                   contentIntent: PendingIntent?,
                                   deleteIntent: PendingIntent?,
                                   receiverClass: Class<*>?): PendingIntent {
        val calIntent = Intent(context, receiverClass?:NotificationAlarmReceiver::class.java)
        calIntent.putExtra(NotificationAlarmReceiver.DATA, notificationData)
        if (contentIntent != null)
            calIntent.putExtra(NotificationAlarmReceiver.CONTENT_INTENT, contentIntent)
        if (deleteIntent != null)
            calIntent.putExtra(NotificationAlarmReceiver.DELETE_INTENT, deleteIntent)

        // Request code is always 0 and extras are ignored by PendingIntent matching, so every
        // scheduled alarm for the same receiver class shares one PendingIntent; scheduling again
        // replaces the earlier alarm, and its extras are updated to those of the latest call.
        return PendingIntent.getBroadcast(
                context,
                0,
                calIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
    }


    /**
     * Only the resolved receiver class decides which alarm is removed. A notification that is
     * already posted stays on screen, because only AlarmManager is touched here.
     */
    fun cancelNotification(context: Context, notificationData: NotificationData,
                         contentIntent: PendingIntent? = null,
                         deleteIntent: PendingIntent? = null,
                           receiverClass: Class<*>? = null) {
        Log.d(TAG, "canceling notification")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(buildPendingIntent(context, notificationData, contentIntent, deleteIntent, receiverClass))
    }

    fun scheduleNotification(context: Context, notificationData: NotificationData,
                             triggerTime: Long, contentIntent: PendingIntent? = null,
                             deleteIntent: PendingIntent? = null,
                             receiverClass: Class<*>? = null) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC uses wall-clock milliseconds and does not wake a sleeping device, so delivery can
        // wait until the device next wakes. set() may also batch the alarm and deliver it later
        // than triggerTime.
        alarmManager.set(
            AlarmManager.RTC,
            triggerTime,
            buildPendingIntent(context, notificationData, contentIntent, deleteIntent, receiverClass)
        )
    }

    fun showNotification(context: Context, notificationData: NotificationData,
                         contentIntent: PendingIntent? = null,
                         deleteIntent: PendingIntent? = null) {
        // Set notification
        val soundUri: Uri? =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // A null contentIntent or deleteIntent simply leaves tap or dismiss without an action.
        // autoCancel removes the notification once its content intent is tapped.
        val builder = NotificationCompat.Builder(context, notificationData.channelID)
            .setContentTitle(notificationData.title)
            .setSmallIcon(R.drawable.icon_notification)
            .setContentText(notificationData.desc)
            .setColor(context.resources.getColor(R.color.yellow01))
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .setCategory(Notification.CATEGORY_RECOMMENDATION)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationData.desc))
            .setAutoCancel(true)
            .setSound(soundUri)

        // Get an instance of the Notification manager
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the channel for the notification
        val mChannel = NotificationChannel(notificationData.channelID, notificationData.channelName, NotificationManager.IMPORTANCE_DEFAULT)
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        mChannel.lightColor = Color.YELLOW
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // The channel is created before notify because Android 8 and later drop notifications
        // posted to a channel that does not exist. If the channel id already exists, this call
        // leaves its lights, vibration and visibility settings unchanged.
        mNotificationManager.createNotificationChannel(mChannel)

        Log.d(TAG, "Throwing notification")
        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        mNotificationManager.notify(notificationData.id, builder.build())
    }
}
