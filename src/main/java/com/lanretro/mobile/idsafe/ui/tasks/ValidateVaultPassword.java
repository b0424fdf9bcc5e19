/*
 * Checks a vault password through VaultManager on a background thread, then gives the boolean
 * result and any caught exception to a ValidateVaultPasswordResult callback on the main thread.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.os.AsyncTask;

import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.mobile.idsafe.ui.ValidateVaultPasswordResult;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * This class is asynchronous task class to validate vault password.
 *
 */

public class ValidateVaultPassword extends AsyncTask<Void, Void, Boolean> {

    /**
     * Stays null unless one of the three caught exception types is thrown; in that case the
     * callback receives it together with false.
     */
    private Exception validationException = null;
    private SecureString password;
    private ValidateVaultPasswordResult resultCallback;

    public ValidateVaultPassword(ValidateVaultPasswordResult callback, SecureString vaultPasswordIn) {
        password = vaultPasswordIn;
        resultCallback = callback;
    }


    /**
     * With a null callback the result is simply dropped.
     */
    private void notifyResult(boolean success) {
        if (resultCallback != null) {
            resultCallback.updateResult(success, validationException);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {


        try {
            // Exceptions other than the three listed below are not caught here.
            return VaultManager.Companion.getInstance().validateVaultPassword(password);
        } catch (VaultException | InvalidVaultPasswordException | RatingThresholdException e) {
            SentryLogcatAdapter.e("ValidateVaultPassword", "Error : " + e.getMessage());
            validationException = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean rc){
        super.onPostExecute(rc);
        notifyResult(rc);
    }

}
