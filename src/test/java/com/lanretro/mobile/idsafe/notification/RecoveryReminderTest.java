/*
 * Drives the recovery-kit reminder through a started app. The test signs in, creates a vault and
 * five logins over the JavaScript bridge, grants the notification permission and picks the app's
 * autofill service. It then opens the host screen and sends the home-screen-loaded navigation
 * event. Next it finds the reminder's alarm among those scheduled, fires its PendingIntent, and
 * reads the posted notification and the shown count. Last, it follows the notification's tap
 * through the activities the app starts and checks that no reminder alarm is left. The
 * AutofillSetting shadow makes the autofill setting follow the component name the test sets.
 */
package com.lanretro.mobile.idsafe.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.autofill.AutofillManager;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.autofillservice.AppsAutofillService;
import com.lanretro.mobile.idsafe.notification.recovery.RecoveryNotificationAlarmReceiver;
import com.lanretro.mobile.idsafe.ui.EntryActivity;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.idsafe.wrapper.VaultRecoveryHelper;
import com.pritario.mfw.BridgeExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAutofillManager;

/**
 * The recovery-kit reminder in the started app: a signed-in user with five logins and no recovery kit, on a device
 * that allows notifications and has the app's autofill on, reaches the home screen; the app arms the reminder a week
 * ahead; its alarm posts the notification that opens the app, and counts it; opened from it, it is not armed again.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = RecoveryReminderTest.AutofillSetting.class)
public class RecoveryReminderTest {

    /** The device's autofill setting: the app has an enabled autofill service when one is picked (Robolectric answers no). */
    @Implements(AutofillManager.class)
    public static class AutofillSetting extends ShadowAutofillManager {
        @Implementation
        protected boolean hasEnabledAutofillServices() {
            // True once a component name is set, as the test does before opening the host screen;
            // with none set it stays false.
            return getAutofillServiceComponentName() != null;
        }
    }

    @Test
    public void reminderFiresAWeekLaterAndPostsTheNotification() throws Exception {
        JsSide.signIn("recovery@example.com", "Signin-pw-1");
        Application app = RuntimeEnvironment.getApplication();
        JsSide js = new JsSide();
        js.createVault("Vault-pw-1");
        // Five requests, one per login, differing by the index i in site name, URL and password.
        for (int i = 0; i < 5; i++) {
            js.ask(BridgeExample.toReadableMap(new JSONObject("{\"eventType\":\"bec845ff-60d9-4508-8abc-af74ffbb3198\",\"vaultEventType\":"
                    + "\"eec66dc2-84b6-11ec-a8a3-0242ac120002\",\"itemType\":\"login\",\"data\":{\"guid\":null,\"siteName\":\"Site " + i
                    + "\",\"loginURL\":\"https://site" + i + ".example.com\",\"username\":\"ann\",\"password\":\"pw-" + i + "\",\"loginNotes\":"
                    + "\"\",\"favIcon\":\"\",\"secure\":false,\"favorite\":false,\"autofillEnabled\":false,\"autoSubmitEnabled\":false}}")));
        }
        // Permission and autofill are both set before the host screen opens and before the
        // home-screen event, so the app sees them when that event arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(AutofillManager.class)).setAutofillServiceComponentName(new ComponentName(app, AppsAutofillService.class));
        Robolectric.buildActivity(HostActivity.class).setup();
        JsSide.idle();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Taken before the event so that the trigger bounds below bracket the moment of arming.
        long before = System.currentTimeMillis();
        js.send("{\"eventType\":\"navigationEvent\",\"navigationEvent\":\"switchToNative\",\"switchToNative\":\"homeScreenDidLoad\"}");

        ShadowAlarmManager.ScheduledAlarm alarm = reminder(alarms);
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. The trigger must lie between a week
        // after the time taken before the event and a week after now, since arming happened
        // between the two.
        assertTrue(alarm != null && alarm.getTriggerAtMs() >= before + 604800000L
                && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 604800000L);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // No notification under id 200 yet: arming alone must not post it.
        assertNull(shadowOf(notifications).getNotification(200));

        // Fires the alarm's PendingIntent as AlarmManager would at the trigger time, which reaches
        // RecoveryNotificationAlarmReceiver.
        alarm.operation.send();
        JsSide.idle();
        Notification notification = shadowOf(notifications).getNotification(200);
        assertEquals(app.getString(R.string.recovery_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, VaultRecoveryHelper.INSTANCE.getNotificationShownCount(app));

        // the tapped reminder opens the app, which goes on to its host screen and does not arm the reminder again
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());
        // Follows at most three hops. Each activity is built from the intent the previous one
        // started, and the main looper is advanced two seconds so delayed starts happen. The loop
        // stops when an activity starts nothing.
        for (int i = 0; open != null && i < 3; i++) {
            Activity activity = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            open = shadowOf(activity).getNextStartedActivity();
        }
        assertNull(reminder(alarms));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets
     * RecoveryNotificationAlarmReceiver, or null when none does; other alarms the app sets are
     * skipped by their target class.
     */
    private static ShadowAlarmManager.ScheduledAlarm reminder(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> RecoveryNotificationAlarmReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().orElse(null);
    }
}
