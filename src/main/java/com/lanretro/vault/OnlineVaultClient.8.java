package com.lanretro.vault;

import android.util.Log;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.nks.NKSClient;
import com.lanretro.oxygen.NoneResponse;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.messages.DataStore;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Online vault client that uploads pending changes on its own sync thread, which runs this
 * object's run(). At most one such thread is started per instance.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    private static final int MAX_RETRY_ATTEMPTS = 2;
    private static final String TAG;

    /**
     * Static, so it is shared by every instance.
     */
    private static int retryCount;

    /**
     * Key type passed to decryptEncryptionKey when validating a password.
     */
    private final int encryptionKeyType;

    private boolean syncRunning = false;
    private boolean vaultOpen = false;
    private final Object syncLock = new Object();

    private Thread syncThread;

    private OxygenClient oxygenClient;

    private OnlineVaultNetworkListener helper;

    DatastoreClient datastoreClient;

    Session session;

    /**
     * Steps run in order: delete the root nodes, clear the server data store, then drop the cached
     * recovery kit. The local cache is cleared only when both server calls succeed. Failed server
     * calls are logged, not thrown.
     */
    public void resetVaultRecoveryKit() throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        initOxygenClient();

        long userId = IdscPreference.getUserId();

        // Each Oxygen request is counted just before it is sent.
        incrementOxygenCallCount();
        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> v1Response = oxygenClient.putNodes(userId, VaultRecoveryMessageHelper.createDeleteRootNodesList());
        if (v1Response != null && v1Response.isSuccess()) {
            incrementOxygenCallCount();
            com.lanretro.oxygen.OxygenResponse<NoneResponse> clearStoreResponse = oxygenClient.clearServerDataStore(userId, 33);
            if (clearStoreResponse != null && clearStoreResponse.isSuccess()) {
                String naGuid = IdscPreference.getNaGuid();
                clearCachedRecoveryKit(naGuid);
            } else {
                Log.d(TAG, "clearServerDataStore(): clear server data store request failed, status: %d");
            }
        } else {
            Log.d(TAG, "resetVault(): delete root nodes failed");
        }
    }

    @Override
    public void run() {
        Log.v(TAG, "SyncThread started.");
        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread started.");

        while (syncRunning) {

            // Try to submit pending changes, retrying on failure.
            if (mVault != null && mVault.hasPendingChanges()) {
                // Each pass makes at most MAX_RETRY_ATTEMPTS attempts. If changes are still
                // pending afterwards, the outer loop starts a new pass and the delay goes back to
                // the base value.
                int retry = MAX_RETRY_ATTEMPTS;
                int waitForRetry = IdscProperties.getSpocRetryDelay();

                // The check happens before the decrement, so with 2 the attempts run with retry at
                // 1 and then 0. The log line below therefore reports "1 time" and then "2 time".
                while (retry-- > 0 && syncRunning) {
                    VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_ONLINE_SYNC, null);
                    try {
                        Log.v(TAG, "Try to sync down newest Vault data on server first");
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "Try to sync down newest Vault data on server first");
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_DOWN_SYNC, null);
                        // Newer server data is pulled down before anything is uploaded. A failed
                        // pull is turned into a plain Exception, so it takes the generic catch
                        // below and is retried after the backoff sleep.
                        if (!this.forceSync())
                            throw new Exception("forceSync failed");
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.COMPLETED_DOWN_SYNC, null);

                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", String.format("%d time try submit change(s).", MAX_RETRY_ATTEMPTS - retry));
                        Log.v(TAG, String.format("%d time try submit change(s).", MAX_RETRY_ATTEMPTS - retry));

                        List<IdscObject> objs = mVault.getPendingChanges();
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_UP_SYNC, null);

                        boolean bIsPending = submitPendingChangesV2(objs);
                        // Pending changes are removed before cacheVault2(), so the cached copy
                        // never still holds the objects that were just submitted.
                        mVault.removePendingChanges(objs, bIsPending);
                        cacheVault2();
                        // A false result from submitPendingChangesV2 covers a null response and
                        // non-5xx, non-401 error codes. Those objects are reported through
                        // sendVaultMessage and are not retried.
                        if (!bIsPending) {
                            ArrayList<String> objectIds = new ArrayList<String>();
                            for (IdscObject obj : objs)
                                objectIds.add(obj.getId());
                            sendVaultMessage(1, objectIds);
                        } else {
                            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.COMPLETED_UP_SYNC, null);
                        }
                        // Any completed submit, true or false, ends this pass. Only exceptions
                        // lead to another attempt.
                        break;
                    } catch (AuthExpireException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "401 while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "AuthExpired while submitting pending changes.");

                        // This and the following typed failures do not sleep or back off. The
                        // retry loop re-tests syncRunning, so it ends here only if stopSyncThread2
                        // clears that flag.
                        stopSyncThread2();
                    } catch (VaultNotFoundException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "VaultNotFoundException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "VaultNotFoundException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (NAGUIDMismatchException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "NAGUIDMismatchException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "NAGUIDMismatchException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (InvalidVaultPasswordException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "InvalidVaultPasswordException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "InvalidVaultPasswordException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (PINInCorrectException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "PINInCorrectException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "PINInCorrectException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (AccountNotExistException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "AccountNotExistException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "AccountNotExistException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (PINInCorrectAttemptsExceededException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "PINInCorrectAttemptsExceededException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "PINInCorrectAttemptsExceededException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (RatingThresholdException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "RatingThresholdException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "RatingThresholdException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (Exception e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "Excpetion while submitting pending changes: " + e.getMessage() + "Will retry after " + (waitForRetry / 1000) + " seconds");
                        SentryLogcatAdapter.e(TAG, "Excpetion while submitting pending changes: " + e.getMessage(), e);
                        SentryLogcatAdapter.e(TAG, "Will retry after " + (waitForRetry / 1000) + " seconds");

                        try {
                            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.WAITING_FOR_RETRY_UP_SYNC, new VaultSyncError("Exception while submitting pending changes: " + "Will retry after " + (waitForRetry / 1000) + " seconds"));
                            Thread.sleep(waitForRetry);
                            // The delay doubles after each failure and is capped at the max. For
                            // example, with a 5000 ms base, the first failure sleeps 5 s and the
                            // second sleeps 10 s. The log divides by 1000 as an int, so 1500 ms
                            // prints as 1 second.
                            waitForRetry *= 2;
                            if (waitForRetry > IdscProperties.getSpocMaxRetryDelay())
                                waitForRetry = IdscProperties.getSpocMaxRetryDelay();
                        } catch (InterruptedException e2) {
                            SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread was interrupted while waiting.");
                            Log.v(TAG, "SyncThread was interrupted while waiting.");
                        }
                    }
                }
            } else {
                // If there is nothing to sync, block thread.
                try {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "run", "These is nothing to sync, try blocking SyncThread.");
                    Log.v(TAG, "These is nothing to sync, try blocking SyncThread.");

                    // wait() has no timeout, so the thread stays blocked until syncLock is
                    // notified or the thread is interrupted. After waking, the outer loop
                    // re-checks syncRunning and the pending changes, which also covers spurious
                    // wakeups.
                    synchronized (syncLock) {
                        syncLock.wait();
                    }
                } catch (InterruptedException e) {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread was interrupted while waiting.");
                    Log.v(TAG, "SyncThread was interrupted while waiting.");
                }
            }
        }

        Log.v(TAG, "SyncThread stopped!");
        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread stopped!");
    }

    @Override
    public void setEmptyAuthCookie() {
        // Clears both the auth cookie and the ETag on the shared session.
        session.setAuthCookie(null);
        session.setETag(null);
    }

    @Override
    public void setEncryptedVaultPasswordHash(SecureString vaultPassword) throws Exception {
        if (mVault != null && mKey != null && mObfuscationKey != null) {
            mVault.setEncryptedVaultPasswordHash(vaultPassword, mKey, mObfuscationKey);
            cacheVault2();
        }
    }

    @Override
    public void startSyncThread() {
        // If the thread is alive, only the flag is set so it keeps looping. No second thread is
        // started, and a thread blocked on syncLock is not woken here.
        if (syncThread != null && syncThread.isAlive()) {
            syncRunning = true;
            Log.v(TAG, "startSyncThread(): SyncThread is already running.");
            return;
        }

        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): Vault is not open, sync thread is not started");
            return;
        }

        if (mVault == null) {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): Vault data is null");
            return;
        }

        long userId = mVault.getUserId();
        // A user id of -1 means no user, and the thread is not started. The submit methods refuse
        // the same value.
        if (-1L != userId) {
            syncRunning = true;
            syncThread = new Thread(this, "SyncThread");
            syncThread.start();
        } else {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): user id is -1, sync thread is not started");
        }
    }

    @Override
    protected boolean submitPendingChanges(List<IdscObject> changes) throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        // Legacy submit. Precondition failures, a null response and replies below 500 all return
        // false. Replies of 500 and above throw IOException so run() retries them.
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault is not open.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault is not open.");
            return false;
        }
        if (mVault == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault data is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault data is null");
            return false;
        }
        long userId = mVault.getUserId();
        if (-1L == userId) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "user id is not specific.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): user id is not specific.");
            return false;
        }

        // Submit Nodes
        initOxygenClient();

        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> response;
        response = oxygenClient.putNodes(userId, IdscMessageHelper.toLegacyNodeList(changes));

        if (response == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "submitPendingChanges(): response is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): response is null");
            return false;
        } else if (!response.isSuccess()) {
            int status = response.getStatus();
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", String.format("submitPendingChanges(): request failed, status: %d", status));
            SentryLogcatAdapter.e(TAG, String.format("submitPendingChanges(): request failed, status: %d", status));
            if (status >= 500) {
                throw new IOException("Server Error: " + status);
            } else
                return false;
        }

        return true;
    }

    @Override
    protected boolean submitPendingChangesV2(List<IdscObject> changes) throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault is not open.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault is not open.");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Vault is not open."));
            return false;
        }
        if (mVault == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault data is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault data is null");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Vault data is null"));
            return false;
        }
        long userId = mVault.getUserId();
        if (-1L == userId) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "user id is not specific.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): user id is not specific.");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("User id is not specific."));
            return false;
        }


        initOxygenClient();

        // The current auth token is placed on the session and the session is re-initialized before
        // every write.
        session.setAuthToken(this.getAuthToken());
        datastoreClient.initializeSession(session);

        // The call is counted before the request, so failed writes are counted as well.
        incrementOxygenCallCount();
        OxygenResponse response = datastoreClient.write(String.valueOf(userId), IdscMessageHelper.toNodeList(changes));

        if (response == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "submitPendingChanges(): response is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): response is null");
            return false;
        } else if (response.getCode() != 200) {
            // Any non-200 reply clears the auth cookie before the code is classified.
            session.setAuthCookie(null);
            int code = response.getCode();
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", String.format("submitPendingChanges(): request failed, status: %d", code));
            SentryLogcatAdapter.e(TAG, String.format("submitPendingChanges(): request failed, status: %d", code));
            oxygenClient.callSetErrorPing("putNode", code);
            // 401 and 503 throw exceptions that run() treats as fatal and stops on. 503 is tested
            // before the general 5xx branch so that it becomes RatingThresholdException and not
            // IOException.
            if (code == 401) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Auth Expired", Integer.valueOf(code)));
                throw new AuthExpireException("Oxygen server access session expired during submit pending changes. Please re-login.");
            } else if (code == 503) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Oxygen server has been rate-limited. Please try again in an hour.", Integer.valueOf(code)));
                throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
            } else if (code >= 500) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Server Error: " + code, Integer.valueOf(code), response.getRequestId(), response.getSchemaError()));
                throw new IOException("Server Error: " + code);
            } else
                return false;
        } else if (response.getCode() == 200 || response.getCode() == 206) {
            // retryCount is static, so this reset applies across all instances.
            retryCount = 0;
        }

        return true;
    }

    @Override
    public boolean updateObject(IdscObject obj) {
        // The status is set to UPDATED before commitObject, which runs with that status.
        obj.setStatus(VaultObjectStatus.UPDATED);
        SecureLogger2.log(Level.INFO, getClass().getName(), "updateObject", "updating existing vault/login object");
        return commitObject(obj);
    }

    @Override
    public boolean validateVaultPassword(SecureString passwordString) throws VaultException, InvalidVaultPasswordException {
        try {
            if (mVault == null)
                return false;

            // The password is accepted only if the key it decrypts equals mKey. On a match it is
            // kept in mStrVaultPassword. Checked crypto failures are wrapped in VaultException
            // with the original as cause. A null vault returns false.
            SecureBinary encryptionKey = mVault.decryptEncryptionKey(passwordString, encryptionKeyType);
            if (encryptionKey.equals(mKey)) {
                mStrVaultPassword = passwordString;
                return true;
            } else
                return false;
        } catch (UnsupportedEncodingException e) {
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (IllegalBlockSizeException e) {
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        } catch (BadPaddingException e) {
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        }
    }

    /**
     * A missing vault on either side counts as no change. Two null salts compare as equal.
     */
    private boolean challengeSaltChanged(Vault vaultDownSync, Vault vaultUpSync) {
        if (vaultDownSync == null || vaultUpSync == null)
            return false;
        return !Arrays.equals(vaultDownSync.getChallengeSalt(), vaultUpSync.getChallengeSalt());
    }

    /**
     * First tries NKS with the current credentials. On AuthExpireException it gets an SSO service
     * ticket, sets it on the shared NKSClient instance and tries exactly once more. A second
     * expiry calls onAuthExpired and rethrows.
     */
    private byte[] fetchEncryptionKey(SecureBinary spoc, SecureString pin) throws RatingThresholdException, PINInCorrectException, IOException, AuthExpireException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {
        byte[] encryptionKey;
        try {
            encryptionKey = fetchEncryptionKeyFromNks(spoc, pin);
        } catch (AuthExpireException ex) {
            // Authentication Expire on first nKS Call use ST to get EKC
            SentryLogcatAdapter.e(TAG, "getEKC - AuthExpireException from NKS, will try with ST");
            String serviceTicket;

            serviceTicket = getServiceTicketFromSSO();

            try {
                NKSClient.getInstance().setServiceTicket(serviceTicket);
                encryptionKey = fetchEncryptionKeyFromNks(spoc, pin);
            } catch (AuthExpireException exp) {
                SentryLogcatAdapter.e(TAG, "getEKC - AuthExpireException from NKS, even with ST, require NA Login");
                onAuthExpired("AuthExpireException from NKS, even with ST, require NA Login" + exp.getMessage());
                throw exp;
            }
        }
        return encryptionKey;
    }

    /**
     * The IV and the challenge salt must be non-null and non-empty. The password hint and profile
     * id only need to be non-null, so empty strings pass.
     */
    private boolean isVaultComplete(Vault vault) {
        if (vault != null) {
            byte[] iv = vault.getChallengeIV();
            byte[] challengeSalt = vault.getChallengeSalt();
            String passwordHint = vault.getPasswordHint();
            String profileId = vault.getProfileId();
            return (iv != null && iv.length > 0 && challengeSalt != null && challengeSalt.length > 0
                    && passwordHint != null && profileId != null);
        }
        return false;
    }

    /**
     * Copies from mVault into vaultDest. Does nothing when mVault is null, leaving vaultDest
     * unchanged.
     */
    private void copyVaultTo(Vault vaultDest) {
        if (mVault != null)
            mVault.copyTo(vaultDest);
    }
}
