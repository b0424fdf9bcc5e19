/*
 * setClearClipBoardAlarm reads the clear time for the current NA guid and schedules a single
 * alarm. When the alarm fires, ClearClipBoardReceiver asks TimeBasedEventManager to clear the
 * clipboard. Each call first removes any earlier alarm, so only the latest timer runs.
 */
package com.lanretro.mobile.idsafe.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.TimeBasedEventManager
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager

/**
 * Clears the clipboard after the user's clear-clipboard time (seconds; 0 or less: never), through
 * an alarm that fires ClearClipBoardReceiver.
 */
object ClipBoardUtils {

    private const val REQUEST_CODE = 4711

    @JvmStatic
    fun setClearClipBoardAlarm(context: Context) {
        val seconds = ConfigurationManager.getInstance().getClearClipBoardTime(IdscPreference.getNaGuid())
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The same request code and receiver produce an equal PendingIntent on every call, which
        // is what lets cancel find the earlier alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_CODE, Intent(context, ClearClipBoardReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Cancelling before the time check means a setting of 0 or less also stops an alarm that
        // is already pending.
        alarmManager.cancel(pendingIntent)
        if (seconds <= 0) {
            return
        }
        // Elapsed realtime keeps counting through deep sleep, and WAKEUP wakes the device to
        // deliver the alarm; 30 seconds gives now plus 30000 ms.
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + seconds * 1000L, pendingIntent
        )
    }
}

class ClearClipBoardReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        TimeBasedEventManager.clearClipBoard()
    }
}
