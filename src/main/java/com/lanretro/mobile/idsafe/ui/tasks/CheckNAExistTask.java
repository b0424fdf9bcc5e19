/*
 * Checks whether an account exists by sending an HTTPS HEAD request to a caller-given URL while a
 * progress dialog is shown, then hands the status code to an IBaseNAExistTask listener. A
 * 20-second watchdog is posted to the main thread when the request starts and removed once it
 * ends. If the watchdog fires first, it dismisses the dialog, reports a TimeoutException with code
 * 0 and cancels the task. Because the task is then cancelled, onPostExecute does not run, so the
 * listener hears about the request only once.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.IBaseNAExistTask;
import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.URL;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

public class CheckNAExistTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * HTTP status values for callers to compare with the responseCode passed to sendResponseCode;
     * this class itself never branches on them.
     */
    public static final int NA_ACCOUNT_FOUND = 200;
    public static final int NA_ACCOUNT_NOT_FOUND = 204;
    public static final int BAD_REQUEST = 400;
    public static final int RATE_LIMITED = 503;
    public static final int INTERNAL_SERVER_ERROR = 500;
    private static final String TAG = CheckNAExistTask.class.getSimpleName();
    /**
     * Bound to the main looper, so the timeout Runnable runs on the UI thread even though
     * startTimeout is called from doInBackground.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable timeoutRunnable;
    private String url;
    private ProgressDialog progressDialog;
    private Exception exception;
    private int responseCode;
    IBaseNAExistTask listener;

    public CheckNAExistTask(String url, IBaseNAExistTask listener) {
        this.url = url;
        this.listener = listener;
    }

    private void cancelRequest() {
        cancel(true);
    }

    private void dismissProgressDialog() {
        // Skips dismissal while the host activity is finishing. Nulling the field lets
        // showProgressDialog build a fresh dialog next time.
        if (progressDialog != null && !listener.getActivity().isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog(int resId) {
        if (progressDialog == null && !listener.getActivity().isFinishing()) {
            progressDialog = Utils.createProgressDialog(listener.getActivity(),
                    listener.getActivity().getString(resId), false);
        }
        progressDialog.show();
    }

    private void startTimeout() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                dismissTaskDialog(CheckNAExistTask.this);
                listener.sendResponseCode(false, new TimeoutException(), 0);
                cancelTask(CheckNAExistTask.this);
            }
        };
        //postDelayed to handler to run the Runnable after timeout (milliseconds) value set
        handler.postDelayed(timeoutRunnable, 20000L);
    }

    private void stopTimeout() {
        /* To check if request completed within the timeout, else cancel the task.
         removeCallbacks removes any pending posts of Runnable
         from handler queue*/
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    static void cancelTask(CheckNAExistTask task) {
        task.cancelRequest();
    }

    static void dismissTaskDialog(CheckNAExistTask task) {
        task.dismissProgressDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.loading);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        startTimeout();
        try {
            URL urlObj = new URL(url);
            HttpsURLConnection connection = Utils.getCertificateTransparencyAddedConnection(urlObj);
            // HEAD asks only for the status line and headers, which is all this check uses.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("X-NLOK-Trace-ID", com.lanretro.util.Utils.generateNLOKTraceID());

            connection.connect();

            // Any status, including 204 or 500, counts as a successful request and returns true.
            // The listener must inspect responseCode to tell the cases apart.
            responseCode = connection.getResponseCode();
            stopTimeout();
            return true;
        } catch (Exception ex) {
            SentryLogcatAdapter.e(TAG, "Exception: " + ex.getMessage());
            exception = ex;
        }
        // On an exception, responseCode stays at its default 0 and the caught exception is passed
        // on.
        stopTimeout();
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        dismissProgressDialog();
        listener.sendResponseCode(result, exception, responseCode);
    }
}
