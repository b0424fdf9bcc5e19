/*
 * Keeps rolling backups of the app's numbered .dat files in internal storage and schedules itself
 * with an alarm. setAlarm picks a delay from each file's backup history and arms a one-shot alarm
 * that fires BackupMonitor, which calls executeBackup and then setAlarm again. executeBackup
 * copies each changed file to a dated copy. Per-file state lives in the backup.pref
 * SharedPreferences under the file's base name plus a suffix: the last seen modification time, and
 * a colon-joined queue of backup names, oldest first, capped at the configured count.
 */
package com.lanretro.mobile.idsafe.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Enum singleton; init and setAlarm are synchronized on it, but the backup methods are not.
 */
public enum BackupImplement {
  INSTANCE;
  private static final String TAG = "BackupImplement";
  /**
   * Hours to wait when a file has some backups but fewer than the configured maximum.
   */
  private static final int INITIAL_DELAY = 1;
  private static final String DELIMITER = ":";
  private static final String LAST_MODIFIED = "last_modified";
  private static final String BACKUP_LIST = "backup_list";

  public static final String BACKUP = "backup.pref";

  /**
   * A missing key yields the empty string, which split turns into an empty queue.
   */
  public static String getString(
          final Context context, final String key) {
    return context
        .getSharedPreferences(BACKUP, Context.MODE_PRIVATE)
        .getString(key, "");
  }

  public static Queue<String> getStringArray(
          final Context context, final String key) {
    return split(getString(context, key), DELIMITER);
  }

  private static String join(final String delimiter,
          final Queue<String> list) {
    final StringBuilder out = new StringBuilder();
    for (final String val : list) {
      out.append(val).append(delimiter);
    }
    // Drops the trailing delimiter: for [a, b] the loop builds "a:b:" and this trims it to "a:b";
    // an empty queue gives "".
    if (out.length() > 0) {
      out.setLength(out.length() - delimiter.length());
    }
    return out.toString();
  }

  public static void putString(
          final Context context, final String key, final String value) {

    final SharedPreferences prefs =
        context.getSharedPreferences(BACKUP, Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously, so the next read of the preferences sees the new value.
    editor.commit();
  }

  public static void setStringArray(
          final Context context, final String key, final Queue<String> arrayList) {
    putString(context, key, join(DELIMITER, arrayList));
  }

  private static Queue<String> split(final String data,
          final String lit) {
    // An empty string would split into a single empty element, so it is mapped to an empty queue
    // instead.
    if (data.length() == 0) {
      return new LinkedList<String>();
    }
    return new LinkedList<String>(Arrays.asList(data.split(lit)));
  }

  void executeBackup(final Context context) throws IOException {
    final List<String> fileNames = fetchFiles(context);
    for (final String fileName : fileNames) {
      executeFileBackup(context, fileName);
    }
  }

  public void executeFileBackup(final Context context, final String fileName) throws IOException {
    final String path =
        context.getFilesDir().getAbsoluteFile().toString()
        + "/" + fileName + ".dat";
    final File sourceFile = new File(path);
    // File.lastModified returns 0 for a missing file, so a missing source is compared as timestamp
    // 0.
    final Long fileModifiedDate = sourceFile.lastModified();
    final String fileModifiedCheck =
        getString(context, fileName + LAST_MODIFIED);

    // The copy is skipped only when the stored timestamp equals the current one. On the first run
    // no value is stored, so the file is always copied.
    if (!TextUtils.isEmpty(fileModifiedCheck)
        && fileModifiedCheck.equals(Long.toString(fileModifiedDate))) {

      //no updates in files
      return;
    }

    //new changes found, take backup
    putString(context, fileName + LAST_MODIFIED, Long.toString(fileModifiedDate));

    // The name puts the date first, for example "<Month dd, yyyy>_123.dat" for file 123. Because
    // it starts with the month name, fetchFiles does not pick the copy up as a source.
    final String backupFileName = getDate() + "_" + fileName + ".dat";
    // copyFile closes both streams once the copy ends.
    copyFile(context.openFileInput(fileName + ".dat"),
        context.openFileOutput(backupFileName, Context.MODE_PRIVATE));

    Queue<String> backupFilelist = getStringArray(context, fileName + BACKUP_LIST);
    if (backupFilelist.isEmpty()) {
      backupFilelist = new LinkedList<String>();
    }

    final String fileToDelete;
    // When the queue already holds the configured number of backups, the oldest name leaves the
    // head and its file is deleted before the new name goes on the tail. For example, with a limit
    // of 3 and [a, b, c], file a is deleted and the queue becomes [b, c, new].
    if (backupFilelist.size() >= ConfigurationManager.getInstance().getNoOfBackupFiles()) {
      fileToDelete = backupFilelist.poll();
    } else {
      fileToDelete = null;
    }
    if (fileToDelete != null) {
      context.deleteFile(fileToDelete);
    }
    backupFilelist.add(backupFileName);
    setStringArray(context, fileName + BACKUP_LIST, backupFilelist);
  }

  public List<String> fetchFiles(final Context context) {
    final File[] allDATFiles = context.getFilesDir().listFiles(
        new FilenameFilter() {
          @Override
          public boolean accept(final File directory, final String fileName) {
            // Accepts optional leading hyphens, then digits, then the extension, compared in lower
            // case, for example "123.dat".
            return fileName.toLowerCase().matches("-*\\d+.dat");
          }
        });

    final List<String> fileNames = new ArrayList<>();
    for (final File file : allDATFiles) {
      final String fullName = file.getName();
      // Keeps the base name, for example "123.dat" gives "123", which the other methods use as the
      // preference key prefix.
      fileNames.add(fullName.substring(0, fullName.indexOf(".dat")));
    }
    return fileNames;
  }

  private boolean copyFile(final FileInputStream in, final FileOutputStream out) throws IOException {
    final byte[] buff = new byte[1024];
    // read returns -1 at end of stream, which ends the loop.
    for (int read = in.read(buff); read > 0; read = in.read(buff)) {
      out.write(buff, 0, read);
    }
    in.close();
    out.close();
    return true;
  }

  private String getDate() {
    final Calendar cal = new GregorianCalendar();
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
    return sdf.format(cal.getTime());
  }

  public synchronized void init(final Context context) {
    setAlarm(context);
  }

  public synchronized void setAlarm(final Context context) {
    final Intent intent = new Intent(context, BackupMonitor.class);
    // The same component intent and request code 0 give an equal PendingIntent each time, so
    // AlarmManager.set replaces any alarm already pending.
    final PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE);

    final AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The delay starts at 24 hours and the loop can only raise it, so the next alarm is never less
    // than a day away.
    int dayInterval = 24;

    List<String> fileNames = fetchFiles(context);
    for (final String fileName : fileNames) {
      int interval = getDayInterval(fileName, context);
      if (interval > dayInterval) {
        dayInterval = interval;
      }
    }
    // RTC does not wake the device. The delay is hours times INTERVAL_HOUR, so 24 hours is
    // 86,400,000 ms.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (dayInterval * AlarmManager.INTERVAL_HOUR), pendingIntent);
    Log.d(TAG, "set Alarm...");
  }

  /**
   * A file with no backups uses the configured initial delay and a full queue uses the configured
   * sequential delay. Anything in between uses the one-hour constant.
   */
  private int getDayInterval(String fileName, Context context) {
    Queue<String> backupList = getStringArray(context, fileName + BACKUP_LIST);
    if (backupList.isEmpty()) {
      return ConfigurationManager.getInstance().getInitialDelay();
    } else if (backupList.size() >= ConfigurationManager.getInstance().getNoOfBackupFiles()) {
      return ConfigurationManager.getInstance().getSequentialDelay();
    }
    return INITIAL_DELAY;
  }
}
