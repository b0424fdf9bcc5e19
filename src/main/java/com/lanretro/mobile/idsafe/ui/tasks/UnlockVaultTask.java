/*
 * Unlocks the vault on a background thread, using a password, a PIN or the keystore according to
 * the first authentication type given to execute. It then reports the result to one of three
 * receivers chosen by the constructor: a fragment, an UnlockVaultListener or an
 * ISeamlessVaultCreation. onPreExecute records whether the vault manager already had a cache
 * before the attempt. On success, handleUnlockResult sends pings, resets the fingerprint failure
 * count and sends a local broadcast. An exception thrown by the unlock is kept and handed to the
 * receiver, together with a result of false.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.mobile.idsafe.seamlessvaultcreation.ISeamlessVaultCreation;
import com.lanretro.mobile.idsafe.ui.BaseFragment;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils;
import com.lanretro.mobile.idsafe.util.PostVaultUnlockUtils;
import com.lanretro.mobile.idsafe.vaultsdk.VaultSDKWrapper;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.ping.PingImplement;
import com.lanretro.util.EncryptPINUtil;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class UnlockVaultTask extends AsyncTask<BaseFragment.AuthenticationType, Void, Boolean> {

    /**
     * Action of the local broadcast sent after a successful unlock, but only when a context is
     * available.
     */
    public static final String BROADCAST_KEY_VAULT_UNLOCKED = "com.lanretro.mobile.idsafe.BROADCAST_VAULT_UNLOCKED";

    private BaseFragment fragment;
    /**
     * Set only when the unlock call throws, so it stays null on success or on a plain false
     * result; receivers get it either way.
     */
    Exception unlockException;
    private UnlockVaultListener unlockListener;
    private ISeamlessVaultCreation seamlessVaultCreation;
    /**
     * Not used by the keystore path, but after any successful unlock it is still handed to
     * PostVaultUnlockUtils whenever it is non-null.
     */
    SecureString password;
    private Context context;
    private VaultSDKWrapper vaultSdkWrapper = null;
    /**
     * Read on the main thread before the unlock runs, so it reflects the cache state before this
     * attempt.
     */
    boolean hadCache;
    /**
     * Defaults to false; the PIN is stored for fingerprint use only when the caller sets this
     * before execute and a fragment is the receiver.
     */
    boolean storePinForFingerprint;

    /**
     * The context comes from the fragment, so it is null if the fragment is not attached when the
     * task is built.
     */
    public UnlockVaultTask(BaseFragment fragment, SecureString password) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.password = password;
    }

    /**
     * The fragment is left null so that result and cancel handling fall through to the listener.
     */
    public UnlockVaultTask(Context context, UnlockVaultListener unlockListener, SecureString password) {
        this.context = context;
        this.unlockListener = unlockListener;
        this.password = password;
        this.fragment = null;
    }

    /**
     * The context stays null here, so unlocks started this way send no pings and no broadcast.
     */
    public UnlockVaultTask(ISeamlessVaultCreation listener, SecureString password) {
        this.seamlessVaultCreation = listener;
        this.password = password;
    }

    public interface UnlockVaultListener {
        void unlockSuccess();

        void unlockFailed(Exception exception);

        void unlockCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PerfProfiler.getProfiler().startProfile("SSOSt");
        hadCache = VaultManager.Companion.getInstance().hasCache();
    }

    @Override
    protected Boolean doInBackground(BaseFragment.AuthenticationType... types) {
        boolean result = false;
        try {
            // Only the first type is read, so at least one must be passed; any other enum value
            // leaves the result false.
            switch (types[0]) {
                case kPassword:
                    result = IDSCManager.getInstance().unlockVault(password);
                    break;
                case kPin:
                    result = IDSCManager.getInstance().unlockVaultUsingPin(password);
                    break;
                case kFingerPrint:
                    result = IDSCManager.getInstance().unlockVaultUsingKeyStore();
                    break;
            }

        } catch (Exception exception) {
            SentryLogcatAdapter.e("UnlockVaultTask",
                    "UnlockVaultTask.doInBackground - Exception when trying to unlock vault", exception);
            unlockException = exception;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success){
        super.onPostExecute(success);

        // Cancellation cleanup belongs to onCancelled, so nothing is reported here.
        if (isCancelled()) {
            return;
        }

        handleUnlockResult(success);

        // This runs after the receivers have been notified.
        if(success && password != null){
           PostVaultUnlockUtils.INSTANCE.storeEncryptedVaultPasswordHash(password);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Uses the same fragment-then-listener precedence as handleUnlockResult; the
        // seamless-creation receiver gets no cancel notice.
        if (fragment != null) {
            fragment.dismissProgressDlg();
        } else if (unlockListener != null) {
            unlockListener.unlockCancelled();
        }

        // If the vault ended up open despite the cancel and the auto-logout time is 0, it is
        // closed at once instead of waiting for a timer.
        if (VaultManager.Companion.getInstance().isVaultOpen() && ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid()) == 0) {
            VaultManager.Companion.getInstance().closeVault();
        }
    }

    private void handleUnlockResult(Boolean success) {

        if (success && context != null) {
            PingImplement.getInstance().checkAndSendVaultUnlockPing(context);
            com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().sendSeamlessPing(context, "35", "C", "vault_unlocked");
            if (SeamlessLoginUtils.isFromQRCodeScan()) {
                com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().sendSeamlessPing(context, "35", "D",
                        "vault_unlokced_through_qr");
            }
        }

        PerfProfiler.getProfiler().endProfile("SSOSt");

        // The configuration is changed before any receiver is notified, so receivers already see
        // the new settings.
        if(unlockException instanceof PINInCorrectAttemptsExceededException){
            ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid());
            ConfigurationManager.getInstance().setRandomizeKeypadEnable(false, IdscPreference.getNaGuid());
        }

        // Only the first non-null receiver is notified, so a task built with a fragment never
        // calls a listener.
        if (fragment != null) {
            fragment.dismissProgressDlg();
            fragment.updateUnlockVaultResult(success, unlockException);
        } else if (unlockListener != null) {
            if (success) {
                unlockListener.unlockSuccess();
            } else {
                unlockListener.unlockFailed(unlockException);
            }
        } else if (seamlessVaultCreation != null) {
            seamlessVaultCreation.updateUnlockVaultResult(success, unlockException);
        }

        // hadCache was false before the attempt, so this counts as a first unlock; the fragment is
        // needed for its activity.
        if(success && !hadCache && fragment != null){
            com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().sumUpSetupVault(fragment.getActivity());
        }

        if (success && storePinForFingerprint && fragment != null) {
           storeEncryptedPin();
        }

        if(success){
            ConfigurationManager.getInstance().setFingerprintAuthFailedCount(0);
            // context is null when the seamless-creation constructor was used, and no broadcast
            // is sent in that case.
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_KEY_VAULT_UNLOCKED));
            }
        }
    }

    /**
     * The handle is the per-account preference key plus "_encryptedPIN". Keys are created and the
     * PIN is encrypted only when no encrypted PIN is recorded for that handle, so an existing
     * entry is kept. Nothing happens when fingerprint is unavailable.
     */
    private void storeEncryptedPin() {
        EncryptPINUtil encryptPINUtil = new EncryptPINUtil(fragment.getActivity());
        if (encryptPINUtil.fingerprintAvailable()) {
            String encryptedPINHandle = IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN";
            if (ConfigurationManager.getInstance().getEncryptedPIN(encryptedPINHandle) == null) {
                encryptPINUtil.createNewKeys(encryptedPINHandle);
                encryptPINUtil.encryptString(password.toString(), encryptedPINHandle);
            }
        }
    }

}
