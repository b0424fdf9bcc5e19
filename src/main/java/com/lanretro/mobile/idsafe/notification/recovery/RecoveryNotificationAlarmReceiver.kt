/*
 * Hooks onto the shared notification alarm receiver: the base class handles the alarm first, then
 * the reminder's shown counter goes up by one for each alarm delivered.
 */
package com.lanretro.mobile.idsafe.notification.recovery

import android.content.Context
import android.content.Intent
import com.lanretro.mobile.idsafe.notification.NotificationAlarmReceiver
import com.lanretro.mobile.idsafe.wrapper.VaultRecoveryHelper

/**
 * The recovery-kit reminder's alarm: posts the reminder and counts it as shown.
 */
class RecoveryNotificationAlarmReceiver : NotificationAlarmReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        VaultRecoveryHelper.incrementNotificationShownCount(context)
    }
}
