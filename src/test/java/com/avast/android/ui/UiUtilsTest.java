/*
 * Runs the library's utilities against the Robolectric application. A file logger is started,
 * written to at two levels and read back through a reader until the kept line appears. Permission
 * checks are flipped through shadow grants and the overlay setting, and day arithmetic and two
 * colour helpers are checked against worked values. The tests share no state.
 */
package com.avast.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.avast.android.logging.Alf;
import com.avast.android.utils.android.GUIUtils;
import com.avast.android.utils.logging.FileAlfLogReader;
import com.avast.android.utils.logging.FileAlfLogger;
import com.avast.android.utils.logging.FileAlfLoggerConfig;
import com.avast.android.logging.AlfLogger;
import com.avast.android.utils.permission.PermissionUtils;
import com.avast.android.utils.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The library's utilities: file logger, log tags, permissions, time and colour helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiUtilsTest {

    @Test
    public void fileLoggerWritesAndReadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "logs");
        dir.mkdirs();
        // With the level at INFO, the debug message written below must be filtered out.
        FileAlfLogger logger = new FileAlfLogger(new FileAlfLoggerConfig.Builder()
                .setLogFolderAbsolutePath(dir.getAbsolutePath()).setLogFileBaseName("ui.log")
                .setLogLevel(AlfLogger.Level.INFO).build());
        logger.start();
        logger.i("Vault", "unlocked");
        logger.d("Vault", "below the level");
        String logs = "";
        // Writing is not seen at once, so the loop re-reads the whole log every 50 ms, at most 50
        // times (about 2.5 s), until the INFO line appears; if it never does, the assertion below
        // fails with the logs as its message.
        for (int i = 0; i < 50 && !logs.contains("unlocked"); i++) {
            Thread.sleep(50);
            logs = new FileAlfLogReader(dir.getAbsolutePath(), "ui.log").readAllLogs();
        }
        // The logger is stopped only after the reads, so the loop reads while it is still running.
        logger.stop();
        assertTrue(logs, logs.contains("INFO/Vault: unlocked"));
        assertFalse(logs.contains("below the level"));
        // An Alf built with a blank tag is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Alf(" "));
    }

    @Test
    public void permissionsAndTime() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionUtils.hasPermission(app, Manifest.permission.CAMERA));
        // Granting through the application's shadow turns the same runtime check true.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.hasPermission(app, Manifest.permission.CAMERA));
        // SYSTEM_ALERT_WINDOW follows the overlay setting rather than granted permissions, so it
        // is switched through ShadowSettings.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionUtils.hasPermission(app, Manifest.permission.SYSTEM_ALERT_WINDOW));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtils.hasPermission(app, Manifest.permission.SYSTEM_ALERT_WINDOW));

        long now = System.currentTimeMillis();
        // 50 hours is 2 days and 2 hours; the expected 2 shows that the extra hours do not count
        // as a day.
        assertEquals(2, TimeUtils.getDaysDiff(now + TimeUnit.HOURS.toMillis(50), now));
        assertTrue(TimeUtils.isInSameDay(now, now));
        assertFalse(TimeUtils.isInSameDay(now, now + TimeUnit.DAYS.toMillis(366)));

        // Half-way between black and white is 127.5 per channel, and the expected 0x80 means it
        // comes out as 128, with alpha staying 0xFF.
        assertEquals(0xFF808080, GUIUtils.mixTwoColors(0xFF000000, 0xFFFFFFFF, 0.5f));
        // Only the alpha byte is replaced by 0x33; red, green and blue are kept.
        assertEquals(0x33FF0000, GUIUtils.changeColorAlpha(0xFFFF0000, 0x33));
    }
}
