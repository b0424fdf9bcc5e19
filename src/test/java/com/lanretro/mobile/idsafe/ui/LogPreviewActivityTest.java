/*
 * Checks the diagnostics log preview. After one secure-log entry the test opens LogPreviewActivity
 * and expects empty log text. It then taps send and inspects the chooser that starts. The
 * chooser's wrapped ACTION_SEND intent must carry the support address and a content URI built from
 * CachedFileProvider's authority and the diagnostics log file name, and that file must exist in
 * the app's files directory. A second instance is opened for the cancel button, because send has
 * already finished the first.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.provider.CachedFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.logging.Level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diagnostics log preview in the started app: SafeBrowserApp sets the secure log up at start, so after the app
 * has logged the preview opens and shows the log file decrypted (empty: SecureLogger2 writes only when enabled, which
 * the code never sets); send hands an email with the file that CachedFileProvider serves to a chooser and closes the
 * preview, cancel closes it.
 */
@RunWith(AppRunner.class)
public class LogPreviewActivityTest {

    @Test
    public void previewShowsTheLogSendsItByEmailOrCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A log call is made before opening, so an empty preview shows the logger wrote nothing
        // rather than that nothing was logged.
        SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "Finished removing all Vault cache files.");
        Intent open = new Intent().setClassName(app, LogPreviewActivity.class.getName());

        LogPreviewActivity preview = Robolectric.buildActivity(LogPreviewActivity.class, open).setup().get();
        assertEquals("", ((TextView) preview.findViewById(R.id.txtVwLogData)).getText().toString());
        preview.findViewById(R.id.btnSendEmailLog).performClick();
        // The next started activity is the chooser, not the email intent itself; the email intent
        // is read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@localhost"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + ConfigurationManager.DIAGNOSTICS_LOG_FILE_NAME), attachment);
        // getFileStreamPath resolves the URI's last segment in the app's private files directory,
        // so this checks that the attached file exists there.
        assertTrue(app.getFileStreamPath(attachment.getLastPathSegment()).exists());
        assertTrue(preview.isFinishing());

        LogPreviewActivity again = Robolectric.buildActivity(LogPreviewActivity.class, open).setup().get();
        again.findViewById(R.id.btnCancelEmailLog).performClick();
        assertTrue(again.isFinishing());
    }
}
