/*
 * Receives the backup alarm broadcast and backs up each changed data file. An IOException is
 * reported through the Sentry logcat adapter. The alarm is then re-armed either way, so the cycle
 * continues after a failure.
 */
package com.lanretro.mobile.idsafe.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;

public class BackupMonitor extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d("PingMonitor", "Broadcast onReceive()... ");
    try {
      BackupImplement.INSTANCE.executeBackup(context);
    } catch (final IOException exception) {
      SentryLogcatAdapter.e("PingMonitor", "Test Backup Monitor is working fine.", exception);
    }
    BackupImplement.INSTANCE.setAlarm(context);
  }

}
