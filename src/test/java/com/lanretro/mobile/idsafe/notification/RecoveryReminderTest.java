package com.lanretro.mobile.idsafe.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.EntryActivity;
import com.lanretro.mobile.idsafe.wrapper.VaultRecoveryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The recovery-kit reminder: armed a week ahead; its alarm posts the notification that opens the app, and counts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoveryReminderTest {

    @Test
    public void reminderFiresAWeekLaterAndPostsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();

        VaultRecoveryHelper.INSTANCE.scheduleNextRecoveryNotification(app);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + 604800000L
                && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 604800000L);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(200));

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(200);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.recovery_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(VaultRecoveryHelper.FROM_RECOVERY_NOTIFICATION, false));
        assertEquals(1, VaultRecoveryHelper.INSTANCE.getNotificationShownCount(app));

        // a clicked reminder is not armed again
        VaultRecoveryHelper.INSTANCE.recoveryNotificationClicked(app, true);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
