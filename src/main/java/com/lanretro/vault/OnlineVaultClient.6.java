package com.lanretro.vault;

import android.text.TextUtils;
import android.util.Log;
import com.lanretro.idsc.IdscPreference;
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
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.ping.PingImplement;
import com.lanretro.spoc.SpocClient;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.data.Tags;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.data.Wallet;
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
 * Vault client backed by the server. As a SpocCallback it re-syncs the vault when a push arrives.
 * Its content getters return null (0 or false for scalars) while the vault is not open, rather
 * than throwing.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    
    private final int encryptionKeyType;
    private VaultRecoveryKit cachedRecoveryKit;
    private OnlineVaultNetworkListener  helper;
    private boolean vaultOpen = false;
    private static final String TAG;
    
    @Override
    public SecureBinary getKey() throws VaultException, InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        try {
            // The key is derived once and cached in mKey. A key already present is returned as is,
            // so setting a new password or PIN has no effect until mKey is cleared. With no vault
            // loaded, the current mKey is returned, which may be null.
            if (mVault != null && mKey == null) {
                if (mStrVaultPassword == null && mPIN == null) {
                    SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "Vault password is null");
                    throw new VaultException("Vault password is needed");
                }
                // The password takes precedence over the PIN when both are set.
                if (mStrVaultPassword != null) {
                    mKey = mVault.decryptEncryptionKey(mStrVaultPassword, encryptionKeyType);
                } else {
                    mKey = getVaultKeyUsingPIN(mPIN);
                }
            }
            return mKey;
        }
        catch (UnsupportedEncodingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "UnsupportedEncodingException: " + e.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        }
        catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchAlgorithmException: " + e.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        }
        catch (IllegalBlockSizeException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "IllegalBlockSizeException: " + e.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        }
        catch (NoSuchPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchPaddingException: " + e.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        }
        catch (BadPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "BadPaddingException: " + e.getMessage());
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        }
        catch (InvalidAlgorithmParameterException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "InvalidAlgorithmParameterException: " + e.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        }
        catch (NoSuchProviderException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchProviderException: " + e.getMessage());
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        } catch (InvalidVaultPasswordException ex) {
            mStrVaultPassword = null;
            throw ex;
        }
    }
    
    @Override
    public List<LoginHistory> getLoginHistory() {
        // vaultOpen is checked before mVault, so a vault that is loaded but not opened still
        // yields null.
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLoginHistory(): Vault is not open. There's no LoginHistory.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getLoginHistory", "Vault is not open. There's no LoginHistory.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLoginHistory();
    }
    
    @Override
    public List<LoginIgnoredBreaches> getLoginIgnoredBreaches() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLoginIgnoredBreaches(): Vault is not open. There's no LoginIgnoredBreaches.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLoginIgnoredBreaches();
    }
    
    @Override
    public List<Login> getLogins() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLogins(): Vault is not open. There's no Logins.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getLogins", "Vault is not open. There's no Logins.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLogins();
    }
    
    @Override
    public List<Note> getNotes() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getNotes(): Vault is not open. There's no Note.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getNotes", "Vault is not open. There's no Note.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getNotes();
    }

    @Override
    public SecureBinary getObfuscationKey(SecureBinary key) throws VaultException {
        try {
            if (mVault == null || mObfuscationKey == null) {
                if (mVault == null) {
                    loadVaultFromFile();
                    // The message is sent after any load attempt, even when loading left mVault
                    // null.
                    sendVaultMessage(7);
                }
                if (mVault != null) {
                    mObfuscationKey = mVault.decryptObfuscationKey(key);
                    return mObfuscationKey;
                }
                // Loading did not produce a vault, so null is returned and nothing is cached.
                return null;
            }
            return mObfuscationKey;
        }
        catch (UnsupportedEncodingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "UnsupportedEncodingException: " + e.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        }
        catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchAlgorithmException: " + e.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        }
        catch (IllegalBlockSizeException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "IllegalBlockSizeException: " + e.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        }
        catch (NoSuchPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchPaddingException: " + e.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        }
        catch (BadPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "BadPaddingException: " + e.getMessage());
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        }
        catch (InvalidAlgorithmParameterException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "InvalidAlgorithmParameterException: " + e.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        }
        catch (NoSuchProviderException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchProviderException: " + e.getMessage());
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        }
        catch (IllegalArgumentException e) {
            String message = e.getMessage() + Arrays.toString(e.getStackTrace());
            PingImplement.getInstance().sendInstantErrorPing(TAG,
                    "getObfuscationKey",
                    message);
            throw new VaultException("InvalidObfuscationKeyException: " + e.getMessage(), e);
        }
    }
    
    @Override
    public List<Wallet> getOnlinePaymentServices() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getOnlinePaymentServices(): Vault is not open. There's no OnlinePaymentServices.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getOnlinePaymentServices", "Vault is not open. There's no PaymentService.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getOnlinePaymentServices();
    }
    
    @Override
    public List<PasswordBreaches> getPasswordBreaches() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getPasswordBreaches(): Vault is not open. There's no PasswordBreaches.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getPasswordBreaches", "Vault is not open. There's no PasswordBreaches.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getPasswordBreaches();
    }
    
    @Override
    public VaultRecoveryKit getRecoveryKitV2(boolean fetchFromSsd) throws IOException, AuthExpireException, RatingThresholdException, UnableToRetrieveAccessTokenException {
        // Passing true bypasses both the in-memory and the on-disk recovery kit.
        if (fetchFromSsd) {
            return fetchAndStoreRecoveryKit();
        }

        // The in-memory kit is checked first, then the file for the current account. The first
        // file read is kept, so later calls skip the disk.
        if (null != cachedRecoveryKit) {
            return cachedRecoveryKit;
        } else if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
            return cachedRecoveryKit;
        }
        // No kit is cached in memory or on disk. Only fetchFromSsd=true reaches the server.
        return null;
    }
    
    @Override
    public List<Tags> getTags() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getTags(): Vault is not open. There's no Tags.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getTags();
    }
    
    @Override
    public long getVaultVersion() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getVaultVersion(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getVaultVersion", "Vault is not open.");
            // A result of 0 means the vault is closed or not loaded. Callers cannot tell that
            // apart from a stored version of 0.
            return 0L;
        }
        if (mVault == null) {
            return 0L;
        }
        return mVault.getVaultVersion();
    }
    
    @Override
    public String getVaultVersionETag() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getVaultVersion(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getVaultVersion", "Vault is not open.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getVaultVersionEtag();
    }
    
    @Override
    public List<Wallet> getWallets() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getWallets(): Vault is not open. There's no Wallets.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getWallets", "Vault is not open. There's no Wallets.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getWallets();
    }
    
    @Override
    public boolean hasCache() {
        boolean result = false;
        // The cache file is looked up in the app's private files directory under
        // getCacheFileName().
        String fullName = mContext.getFilesDir() + java.io.File.separator + getCacheFileName();
        java.io.File file = new java.io.File(fullName);
        
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "hasCache",
                String.format("local cache check - cache is present: %b", file.exists()));
        result = file.exists();
        
        // Users upgraded from 2.5 or older who have not migrated yet get the old cache cleared and reported as absent.
        if (!ConfigurationManager.getInstance().isUserAlreadyUpgraded(IdscPreference.getNaGuid())
                && result
                && ConfigurationManager.getInstance().isUserUpgradeFrom2_5OrOlderBuild(IdscPreference.getNaGuid())) {
            // This makes hasCache more than a check. On this path it deletes the cache file as a
            // side effect.
            clearCache(IdscPreference.getNaGuid());
            result = false;
        }
        
        return result;
    }
    
    @Override
    public boolean hasLocalVault() {
        return checkCachedVault();
    }
    
    @Override
    public boolean hasOnlineVault() throws IOException, AuthExpireException {
        // A fresh Vault is passed to the check rather than mVault.
        Vault vault = new Vault();
        return checkOnlineVault(vault);
    }
    
    @Override
    public boolean hasPIN() {
        // Returns false when no vault is loaded.
        return mVault != null && mVault.hasPIN();
    }
    
    @Override
    public boolean hasVault() throws IOException, AuthExpireException {
        Vault vault = new Vault();
        // With no network, the answer comes from the local cache alone. It can differ from what
        // the server holds.
        if(IdscUtils.isNetworkAvailable(mContext)){
            return checkOnlineVault(vault);
        }else{
            return checkCachedVault();
        }
    }
    
    @Override
    public boolean hasVaultRecoveryKitCache() {
        // The recovery kit file is named per account, so a kit cached for another account is not
        // found.
        String fullName = mContext.getFilesDir() + java.io.File.separator + recoveryFileName(IdscPreference.getNaGuid());
        java.io.File file = new java.io.File(fullName);
        
        return file.exists();
    }
    
    @Override
    public boolean isVaultDirty() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "isVaultDirty(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "isVaultDirty", "Vault is not open.");
            // A closed vault reports no pending changes, even if mVault still holds some.
            return false;
        }
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "isVaultDirty", String.format("Vault is dirty: %b", mVault != null && mVault.hasPendingChanges()));
        return mVault != null && mVault.hasPendingChanges();
    }
    
    @Override
    public void mergeBackup(Vault backupVault) {
        // Every category of the backup is gathered into one list and committed in a single call. A
        // category not listed here is not merged.
        List<IdscObject> pendingChanges = new ArrayList<>();
        
        addPendingChanges(pendingChanges, backupVault.getLogins());
        addPendingChanges(pendingChanges, backupVault.getAddresses());
        addPendingChanges(pendingChanges, backupVault.getNotes());
        addPendingChanges(pendingChanges, backupVault.getIdentities());
        addPendingChanges(pendingChanges, backupVault.getCreditCards());
        addPendingChanges(pendingChanges, backupVault.getBankAccounts());
        addPendingChanges(pendingChanges, backupVault.getAssociatedUrl());
        addPendingChanges(pendingChanges, backupVault.getAuthenticator());
        addPendingChanges(pendingChanges, backupVault.getFile());
        addPendingChanges(pendingChanges, backupVault.getPasswordBreaches());
        addPendingChanges(pendingChanges, backupVault.getLoginHistory());
        addPendingChanges(pendingChanges, backupVault.getLoginIgnoredBreaches());
        addPendingChanges(pendingChanges, backupVault.getDeletedUnknownBreach());
        addPendingChanges(pendingChanges, backupVault.getTags());
        
        commitObjectToVault(pendingChanges);
    }
    
    /**
     * Called on a server push. It runs a down-sync and swallows every exception after logging it,
     * so the callback never throws. It returns false whenever the sync fails. The three arguments
     * are only logged.
     */
    @Override
    public boolean onMessagePending(String guid, int timeToLive, int savedMaxCounter) {
        Log.v(OnlineVaultClient.TAG, String.format("onMessagePending(%s, %d, %d)", guid, timeToLive, savedMaxCounter));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),"onMessagePending", String.format("onMessagePending(%s, %d, %d)", guid, timeToLive, savedMaxCounter));
        boolean result = false;
        try {
            result = runVaultTaskWithRetry(false);
        }
        catch (AuthExpireException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "401 on down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "AuthExpired while down-sync due to spoc bump.");
        }
        catch (VaultNotFoundException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "VaultNotFoundException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "VaultNotFoundException while down-sync on spoc bump.");
        }
        catch (NAGUIDMismatchException nge) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "NAGUIDMismatchException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "NAGUIDMismatchException while down-sync on spoc bump.");
        }
        catch (InvalidVaultPasswordException ipe) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending","InvalidVaultPasswordException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "InvalidVaultPasswordException while down-sync on spoc bump.");
            // PIN recovery runs only for this exact message and only when the session was opened
            // with a PIN. Any other invalid-password failure is just logged.
            if (TextUtils.equals(ipe.getMessage(), "Decrypt challenge failed.") && mIsLoginUsingPIN) {
                SentryLogcatAdapter.e(TAG, "Challenge decryption failed when logged w PIN on SPOC bump, something wrong with challenge key on NKS, remove PIN");   
                // stop the sync thread, drop the PIN and reset the connection.
                stopSyncThread2();

                try {
                    deletePIN();
                } catch (Exception snke) {
                    SentryLogcatAdapter.e(TAG, "clearCache - Exception when deleting pin", snke);
                }

                sendVaultMessage(2);
            }
        }
        catch (PINInCorrectException pince) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "PINInCorrectException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "PINInCorrectException while down-sync on spoc bump.");
        }
        catch (AccountNotExistException accountce) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "AccountNotExistException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "AccountNotExistException while down-sync on spoc bump.");
        }
        catch (PINInCorrectAttemptsExceededException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "PINInCorrectAttemptsExceededException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "PINInCorrectAttemptsExceededException while down-sync on spoc bump.");
        }
        catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception while updating Vault on Spoc callback: " + e.getMessage(), e);
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "Exception while updating Vault on Spoc callback: " + e.getMessage());
        }
        return result;
    }
    
    @Override
    public void openVault(SecureString password) throws InvalidVaultPasswordException, VaultNotFoundException, IOException, VaultException, RatingThresholdException, AuthExpireException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        mIsLoginUsingPIN = false;
        this.mStrVaultPassword = password;
        openVault3();
    }
}
