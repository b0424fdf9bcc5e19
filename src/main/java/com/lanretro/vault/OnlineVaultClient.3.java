package com.lanretro.vault;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.lanretro.idsc.IdscPreference;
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
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.pin.PINData;
import com.lanretro.spoc.SpocClient;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.logging.Level;

/**
 * Vault client that keeps the loaded vault in a private file cache named after the current NA
 * GUID, and clears PIN data on NKS that is still pending deletion.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

    private static final String TAG;
    private OxygenClient oxygenClient;

    /**
     * Saves vault to disk cache.
     *
     * @return True if successful, false if the vault is incomplete or could not be written.
     */
    private synchronized boolean cacheVault() {
        Log.v(TAG, "cacheVault()");
        SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault", "cacheVault()");
        boolean result = false;

        // A vault missing any of these key fields is never written, so the cache only ever holds a
        // vault that has its salt, keys and profile id; returns false without touching the file.
        if (mVault != null
                && mVault.getPdkSalt() != null && mVault.getEncryptionKey() != null
                && mVault.getObfuscationKey() != null && mVault.getProfileId() != null) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(mContext.openFileOutput(getCacheFileName(),
                                                Context.MODE_PRIVATE));
                oos.writeObject(mVault);
                result = true;
            } catch (FileNotFoundException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                        String.format("cacheVault(): FileNotFoundException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVault(): FileNotFoundException: %s", e.getMessage()));
                result = false;
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                        String.format("cacheVault(): IOException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVault(): IOException: %s", e.getMessage()), e);
                result = false;
            } finally {
                // A failed close is only logged; result stays true if writeObject had already
                // succeeded.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                                String.format("cacheVault(): close persistence file failed: %s",
                                        e.getMessage()));
                        SentryLogcatAdapter.e(TAG, String.format("cacheVault(): close persistence file failed: %s",
                                e.getMessage()), e);

                    }
                }
            }
        }

        return result;
    }

    private boolean restoreVaultFromCache()
            throws InvalidVaultPasswordException, VaultException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException {
        SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache", "restoreVaultFromCache()");
        ObjectInputStream ois = null;
        boolean result = false;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));
            mVault = (Vault)ois.readObject();
            // A vault that reads but fails the key test is dropped and reported as an
            // InvalidVaultPasswordException, so no undecryptable vault stays loaded.
            result = testEncryptionKey();
            if (result) {
                // The user id is published and post-deserialization fixes run only after the key
                // test passes.
                IdscPreference.setUserId(mVault.getUserId());
                mVault.correctPropertiesPostDeSerialization();
            } else {
                mVault = null;
                SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache", "Cannot decrypt Vault Data!");
                throw new InvalidVaultPasswordException("Cannot decrypt Vault Data!");

            }
        } catch (FileNotFoundException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): FileNotFoundException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): FileNotFoundException: %s", e.getMessage()));
        } catch (StreamCorruptedException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): StreamCorruptedException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): StreamCorruptedException: %s", e.getMessage()), e);
        } catch (IOException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): IOException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): IOException: %s", e.getMessage()), e);
        } catch (ClassNotFoundException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): ClassNotFoundException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): ClassNotFoundException: %s", e.getMessage()), e);
        } catch (IllegalArgumentException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): IllegalArgumentException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): IllegalArgumentException: %s", e.getMessage()), e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                            String.format("restoreVaultFromCache(): close persistence file failed: %s",
                                    e.getMessage()));
                    SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): close persistence file failed: %s",
                                    e.getMessage()), e);
                }
            }
        }

        // False here means the cache was missing or unreadable, not that the password was wrong;
        // that case exits by exception above.
        Log.v(TAG, String.format("restoreVaultFromCache() return %s", Boolean.valueOf(result)));
        return result;
    }

    private void initOxygenClient() {
        oxygenClient = mIdsc.getOxygenClient();
    }


    /**
     * The cache is keyed per NA GUID, e.g. GUID "abc" gives "abc.dat", so a different GUID reads
     * and writes a different file.
     */
    private String getCacheFileName() {
        return IdscPreference.getNaGuid() + ".dat";
    }

    /**
     * Counterpart to cacheVault, which hydrates the Vault from the local cache, if it exists.
     *
     * @return Vault object if it existed in the cache, otherwise null.
     */
    private Vault hydrateLocalVault() {
        ObjectInputStream ois = null;
        Vault v = null;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));
            v = (Vault)ois.readObject();
            v.correctPropertiesPostDeSerialization();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, String.format("hydrateLocalVault(): Exception: %s", e.getMessage()), e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    SentryLogcatAdapter.e(TAG, String.format("hydrateLocalVault(): close persistence file failed: %s",
                                    e.getMessage()), e);

                }
            }
        }

        return v;
    }

    /**
     * Clears the mismatch flag and the kept old salt and PIN key, then persists the change; any
     * failure, including no loaded vault, is logged and swallowed.
     */
    private void resetPossibleServerPinDataMismatch(){
        try{
            PINData pinData = mVault.getPINData();

            if(pinData != null && pinData.isPossibleServerPinDataMismatch()){
                Log.d(TAG, "resetPossibleServerPinDataMismatch");

                pinData.setIsPossibleServerPinDataMismatch(false);
                pinData.setOldSaltForPossibleServerPinDataMismatch(null);
                pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(null);
                cacheVault();
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "resetPossibleServerPinDataMismatch - exception", e);
        }
    }

    /**
     * Acts only when there is network, a loaded vault, PIN data but no current PIN, a pending
     * mismatch flag and a device key; otherwise it waits for a later call.
     */
    private void resolvePendingServerPinDelete(){
        try {
            if(!IdscUtils.isNetworkAvailable(mContext)) {
                Log.d(TAG, "resolvePendingServerPinDelete - no network found, so will resolve later");
                return;
            }

            if(mVault==null) return;

            PINData pinData = mVault.getPINData();

            if(pinData == null || mVault.hasPIN()){
                return;
            }

            if(pinData.isPossibleServerPinDataMismatch()
                    && pinData.getDeviceKey() != null) {
                try {
                    Log.d(TAG, "resolvePendingServerPinDelete - issuing DELETE call to NKS");
                    deletePinFromNks(pinData.getDeviceKey());
                } catch (AuthExpireException e){
                    SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - AuthExpireException when trying to get PIN data from NKS, will retry with ST");
                    String serviceTicket = getServiceTicketFromSSO();
                    try {
                        NKSClient.getInstance().setServiceTicket(serviceTicket);
                        deletePinFromNks(pinData.getDeviceKey());
                    } catch (AuthExpireException re){
                        SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - AuthExpireException when trying to delete pin on NKS, NA logout user");
                        onAuthExpired("AuthExpireException when trying to delete pin on NKS, NA logout user " + e.getMessage());
                        throw re;
                    }
                } catch (NAGUIDMismatchException e) {
                    Log.d(TAG, "resolvePendingServerPinDelete - NAGUIDMismatchException when issuing DELETE call to NKS, clear backed up data");
                    resetPossibleServerPinDataMismatch();
                    return;
                } catch (Exception e2){
                    Log.d(TAG, "resolvePendingServerPinDelete - issuing DELETE call to NKS, not clearing up backed up data, will try again next time.");
                    return;
                }
            }
        } catch(Exception e){
            SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - Exception", e);
        }
    }

    private String getServiceTicketFromSSO()
            throws RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.d(TAG, "getServiceTicketFromSSO");
        String naAT = IdscPreference.getAccessToken();
        // An empty token triggers onAuthExpired, but that same token is still returned to the
        // caller.
        if(TextUtils.isEmpty(naAT)){
            onAuthExpired("GetServiceTicketFromSSO - Access Token is empty");
        }
        return naAT;
    }

    /**
     * Returns null when no vault is loaded or it has no device key.
     */
    private String getDeviceKeyString(){
        SecureString deviceKey = mVault == null ? null : mVault.getDeviceKey();
        String deviceKeyString = (mVault == null) || (deviceKey == null) ? null :
                                        deviceKey.toString();
        return deviceKeyString;
    }
}
