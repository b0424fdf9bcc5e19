/*
 * Tests the backup receiver. Each test writes a vault file into the app's private files,
 * broadcasts the explicit intent the alarm would send, and idles the main looper so the receiver's
 * work finishes before the checks. Each copy is named by today's date in the format below,
 * followed by the vault file's name. The list of copies for a vault is stored under a key built
 * from the file's base name, and the second test fills that list in advance.
 */
package com.lanretro.mobile.idsafe.backup;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backup alarm in the started app: the manifest's BackupMonitor gets the alarm's broadcast, copies each changed
 * vault file to a dated copy, keeps the newest ones, re-arms.
 */
@RunWith(AppRunner.class)
public class BackupMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must use the same pattern the receiver uses for copy names, or the expected names won't
     * match.
     */
    private final String today = new SimpleDateFormat("MMMM dd, yyyy").format(new Date());

    private void writeVaultFile(String content) throws Exception {
        // MODE_PRIVATE overwrites any earlier content, so each call sets the whole vault file.
        try (FileOutputStream out = app.openFileOutput("123.dat", Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void alarmCopiesChangedVaultFileAndRearms() throws Exception {
        writeVaultFile("vault v1");

        // the alarm that BackupImplement sets fires: its broadcast reaches the manifest's receiver
        app.sendBroadcast(new Intent(app, BackupMonitor.class));
        // Runs the queued broadcast, and anything it posts to the main thread, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        File copy = new File(app.getFilesDir(), today + "_123.dat");
        assertTrue(copy.exists());
        assertArrayEquals("vault v1".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A next alarm being scheduled after the broadcast shows that the receiver re-armed.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void fullHistoryDropsOldestCopy() throws Exception {
        // Three dated copies, oldest first, both on disk and in the stored list, form a full
        // history.
        Queue<String> history = new LinkedList<>();
        for (String old : new String[]{"January 01, 2020_123.dat", "January 02, 2020_123.dat", "January 03, 2020_123.dat"}) {
            try (FileOutputStream out = app.openFileOutput(old, Context.MODE_PRIVATE)) {
                out.write(1);
            }
            history.add(old);
        }
        // The key is the vault's base name followed by backup_list.
        BackupImplement.setStringArray(app, "123backup_list", history);
        writeVaultFile("vault v2");

        app.sendBroadcast(new Intent(app, BackupMonitor.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Adding today's copy to a history of three deletes the file at the head of the queue and
        // keeps the rest.
        assertFalse(new File(app.getFilesDir(), "January 01, 2020_123.dat").exists());
        assertTrue(new File(app.getFilesDir(), "January 02, 2020_123.dat").exists());
        Queue<String> kept = BackupImplement.getStringArray(app, "123backup_list");
        // The list stays at three with the new copy at the tail; the cast expects getStringArray
        // to return a LinkedList.
        assertEquals(3, kept.size());
        assertEquals(today + "_123.dat", ((LinkedList<String>) kept).getLast());
    }
}
