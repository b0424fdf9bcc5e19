/*
 * Extends the user's vault session in the background and then, on the UI thread, closes the
 * activity's progress dialog and reports the outcome. On success it sends retry and failure-count
 * pings if earlier attempts had failed, clears a password-hint flag and records first-time setup
 * events. On failure it sorts the exception into an I/O error, a rate-limit error or a login
 * failure, each with its own toast and counter. SSL errors and socket timeouts get neither. The
 * activity's updateExtendSessionResult is called in every case.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectActivity;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class NALoginTask extends AsyncTask<SecureString, Void, Boolean> {
    /**
     * Static, so failed attempts add up across every NALoginTask instance in the process until a
     * successful login resets the count to 0.
     */
    private static int badPasswordCount = 0;
    private Exception exception;
    private CloudConnectActivity activity;
    private Activity hostActivity;

    public NALoginTask(CloudConnectActivity activity, Activity hostActivity) {
        super();
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    /**
     * Pings are sent only when at least one failure preceded this success. For example, two
     * failures then a success report a sum of 2 and reset the count.
     */
    void onLoginSuccess() {
        if (badPasswordCount > 0) {
            PingImplement.getInstance().SuccessOfSuccessRetryLogin(hostActivity);
            PingImplement.getInstance().SumOfFailedLogin(hostActivity, badPasswordCount);
            Log.d("NALoginTask"," login success " + " mBadPasswordCount:" + badPasswordCount);
        }
        badPasswordCount = 0;
    }
 
    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.dismissProgressDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PerfProfiler.getProfiler().startProfile("SSOEmail");
    }

    /**
     * I/O errors are counted by a separate ping and do not raise badPasswordCount.
     */
    public void recordIOError() {
        PingImplement.getInstance().LoginIOErrorFailedCount(hostActivity);
    }

    public void recordLoginFailed() {
        badPasswordCount += 1;
        Log.d("NALoginTask", "mBadPasswordCount:" + badPasswordCount);
    }

    public void showIOError() {
        // Shows a no-connection message when the device is offline, otherwise a message that the
        // connection failed.
        if(!Utils.isOnline(hostActivity)) {
            Utils.showToast(hostActivity, R.string.no_internet_connection);
        } else {
            Utils.showToast(hostActivity, R.string.connect_to_idsc_failed);
        }
    }

    public void showNALoginFailed() {
        Utils.showToast(hostActivity, R.string.login_na_failed);
    }

    public void showRateLimitError() {
        Utils.showToast(hostActivity, R.string.nasignin_ratelimt_error);
    }

    /**
     * The SecureString arguments are not read; the work is only extendSession.
     */
    @Override
    protected Boolean doInBackground(SecureString... params) {
        try {
            return VaultManager.Companion.getInstance().extendSession();
        } catch (Exception ex) {
            SentryLogcatAdapter.e("NALoginTask", "error in logging-in the user : ");
            exception = ex;
        }
        // Also reached when extendSession itself throws. A plain false from extendSession leaves
        // exception null.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        PerfProfiler.getProfiler().endProfile("SSOEmail");
        Log.d("NALoginTask", "finish login NortonAccount");
        activity.dismissProgressDialog();
        if(result) {
            onLoginSuccess();
            DataHolder.getInstance().save("PasswordHintActivity", false);
            PingImplement naPing = PingImplement.getInstance();
            naPing.setNAScreenIntervalDateInit(hostActivity);
            if (naPing.isFirstTimeUser(hostActivity, IdscPreference.getNaGuid())) {
                naPing.sumUpEventSetupNA(hostActivity);
            }
        } else {
            // SSLException and SocketTimeoutException are subclasses of IOException, so they must
            // be excluded here before the IOException branch. A null exception fails every
            // instanceof test and lands in the generic login-failed branch.
            if((!(exception instanceof SSLException) && !(exception instanceof SocketTimeoutException))) {
                if (exception instanceof IOException) {
                    recordIOError();
                    showIOError();
                } else if (exception instanceof RatingThresholdException) {
                    recordLoginFailed();
                    showRateLimitError();
                } else {
                    recordLoginFailed();
                    showNALoginFailed();
                }
            }
        }
        // Called after the counters and toasts, so the activity sees the result only once this
        // bookkeeping is done.
        activity.updateExtendSessionResult(result, exception);
    }
}
