/*
 * Decides off the main thread whether an SSL error on a page may be passed over, by trying to open
 * the failing URL outside the WebView. It is run with the SslError as the first execute argument,
 * and the answer goes to the Listener on the main thread through onPostExecute.
 */
package com.lanretro.javascriptbridge.ctworkaround;

import android.net.http.SslError;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CertificateTransparencyWorkaround extends AsyncTask<SslError,Void, Boolean> {

    private static final String TAG = "JSB_CTW";

    private final Listener listener;

    public CertificateTransparencyWorkaround(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when three things hold: the primary error is SSL_INVALID,
     * CtIssueDetector.isAffected() is true, and a stream to the same URL opens without an
     * IOException. Every other case returns false.
     */
    private boolean shouldProceedOnCtIssue2(@NonNull final SslError sslError) {

        SymLog.d(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): url = " +
                sslError.getUrl() + " error code = " + sslError.getPrimaryError());

        // If the target site's CT Policy Compliance has an issue
        // AND the current WebView has the affected bug...
        if (sslError.getPrimaryError() == SslError.SSL_INVALID && CtIssueDetector.isAffected()) {
            final InputStream inputStream;
            try {
                // A plain URL connection makes its own TLS handshake through the platform's trust
                // checks; success here is taken as the go-ahead.
                inputStream = new URL(sslError.getUrl()).openStream();
            } catch (final IOException ioe) {
                SymLog.e(TAG,
                        "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): caught IOException " +
                                ioe.getMessage());

                // False to let the WebView error handling take over.
                return false;
            }
            if (inputStream == null) {
                // The URL could be opened outside the WebView, so proceed.
                return true;
            }
            try {
                // The stream is only a connection test, so it is closed at once without being
                // read.
                inputStream.close();
            } catch (final IOException e) {
                // no op - URL connection test stream was just being closed.
            }
            return true;
        } else {
            SymLog.d(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): " +
                    "current WebView version has no Certificate Transparency Issue");
            return false;
        }
    }
    @Override
    protected Boolean doInBackground(SslError... params) {
        // Only the first SslError passed to execute is checked.
        return shouldProceedOnCtIssue2(params[0]);
    }
    @Override
    protected void onPostExecute(Boolean shouldUnblock) {
        // Runs on the main thread after doInBackground; not called if the task is cancelled.
        listener.onComplete(shouldUnblock);
    }
    public interface Listener {
        void onComplete(boolean shouldUnblock);
    }
}
