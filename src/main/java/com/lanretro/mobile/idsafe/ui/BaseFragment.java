package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.util.Utils;

/**
 * Base for vault screens. Subclasses must supply progress dialog handling; the update and notify
 * callbacks do nothing unless a subclass overrides them.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * AuthenticationType to display current authentication type
     */
    public enum AuthenticationType {
        kPassword, kPin, kFingerPrint
    }

    /**
     * show progress dialog
     *
     * @param message
     *            progress dialog message
     */
    public abstract void showProgressDlg(String message);

    /**
     * dismiss progress dialog
     */
    public abstract void dismissProgressDlg();

    /**
     * Update the callback result for UnlockVault
     *
     * @param result
     *            boolean to indicate UnlockVault success or not.
     * @param e
     *            exception causes UnlockVault fails.
     */
    public void updateUnlockVaultResult(Boolean result, Exception e) {
    }

    /**
     * refresh UI when vault changes status(such as locked to unlocked)
     */
    public void refreshUIOnVaultStatus() {
    }

    /**
     * Receives the result of a vault check. The default does nothing.
     */
    public void updateCheckVaultResult(Boolean result, Exception e) {
    }

    /**
     * Update the callback result for Sign up request
     *
     * @param result
     *            boolean to indicate Sign up success or not.
     * @param e
     *            exception causes Sign up fails.
     */
    public void updateSignUpResult(Boolean result, Exception e) {
    }

    /**
     * Update the callback result for CreateVault
     *
     * @param result
     *            boolean to indicate CreateVault success or not.
     * @param e
     *            exception causes CreateVault fails.
     */
    public void updateCreateVaultResult(Boolean result, Exception e) {
    }

    /**
     * Receives the result of a vault password reset. The default does nothing.
     */
    public void updateResetVaultPasswordResult(Boolean result, Exception e) {
    }

    /**
     * Update the callback result for Sign in request
     *
     * @param result
     *            boolean to indicate Sign in success or not.
     * @param e
     *            exception causes Sign in fails.
     */
    public void updateSignInResult(Boolean result, Exception e) {
    }

    /*
     * change Text Color when select Fingerprint Option
     */
    public void changeColorWhenFingerprintSelected() {
    }

    /**
     * Hook for the cancel button of dialogs built with cancelListener. The default does nothing.
     */
    protected void handleCancel(DialogInterface dlgInterface) {
    };

    /**
     * Hook for the positive button of dialogs built with okListener. The default does nothing.
     */
    protected void handleOk(DialogInterface dlgInterface) {
    };

    /**
     * Passes a dialog's cancel button to handleCancel, so subclasses override the hook instead of
     * building their own listeners.
     */
    final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dlgInterface, int which) {
            handleCancel(dlgInterface);
        }
    };

    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dlgInterface, int which) {
            handleOk(dlgInterface);
        }

    };

    /*
     * method to move to another screen when fingerprint is
     * successfully authenticated
     */
    public void moveScreenFromFingerprint() {

    }

    /**
     * display a dialog to ask user to retry
     *
     * @param activity
     */
    protected void showCheckVaultDialog(Activity activity) {
        // Retry goes to handleOk and Cancel goes to handleCancel, so a subclass decides what a
        // retry actually does.
        Utils.createAlertDialog(activity, android.R.drawable.ic_dialog_alert, R.string.open_vault,
                R.string.vault_connection_issue, R.string.retry, okListener, R.string.cancel, cancelListener).show();
    }

    /**
     * this method is to notify that an unlock request has come
     * @param activity
     */
    public void callUnlock(Activity activity) {
    }
}
