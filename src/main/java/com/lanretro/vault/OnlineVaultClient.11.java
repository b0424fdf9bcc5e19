package com.lanretro.vault;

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
import com.lanretro.nks.NKSClient;
import com.lanretro.pin.PINData;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.Logger;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Online vault client that keeps the PIN-wrapped vault key (EKC) on the NKS server and mirrors the
 * PIN salt and key in the local vault. Server errors here also change local state, such as
 * clearing the PIN or expiring the session, before they are rethrown.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    private static final String TAG = OnlineVaultClient.class.getSimpleName();
    private VaultClientDelegate mDelegate;

    /**
     * Wraps each checked crypto exception in VaultException and keeps it as the cause, so callers
     * handle one type. The result's order is relied on by getKeyUsingPin.
     */
    private SecureBinary[] decryptVaultKey(SecureString pin, byte[] ekc) throws VaultException {
        try {
            Log.d(TAG, "getDecryptedVaultKeyAndChallengeKey - got EKC from NKS - going to decrypt EKC to get Vault key and Challenge Public key");
            return this.mVault.decryptVaultkeyWithPIN(pin, ekc);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e2) {
            throw new VaultException("NoSuchPaddingException: " + e2.getMessage(), e2);
        } catch (InvalidAlgorithmParameterException e3) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e3.getMessage(), e3);
        } catch (IllegalBlockSizeException e4) {
            throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (NoSuchProviderException e6) {
            throw new VaultException("NoSuchProviderException: " + e6.getMessage(), e6);
        } catch (InvalidKeyException e7) {
            throw new VaultException("InvalidKeyException: " + e7.getMessage(), e7);
        } catch (UnsupportedEncodingException e8) {
            throw new VaultException("UnsupportedEncodingException: " + e8.getMessage(), e8);
        }
    }

    private SecureBinary encryptVaultKey(SecureString pin, SecureBinary vaultK, byte[] pinGameKey, PINData data) throws VaultException {
        byte[] ekc;
        try {
            Log.d(TAG, "getEncryptedEncryptionKeyAndChallengeKey - encrypting Vault Key and getting EKC");
            // The SecureBinary gets a clone, so it never shares the caller's pinGameKey array.
            ekc = this.mVault.encryptVaultKeyWithPIN(vaultK, pin, new SecureBinary((byte[]) pinGameKey.clone()), data);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e2) {
            throw new VaultException("NoSuchPaddingException: " + e2.getMessage(), e2);
        } catch (InvalidAlgorithmParameterException e3) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e3.getMessage(), e3);
        } catch (IllegalBlockSizeException e4) {
            throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (NoSuchProviderException e6) {
            throw new VaultException("NoSuchProviderException: " + e6.getMessage(), e6);
        } catch (InvalidKeyException e7) {
            throw new VaultException("InvalidKeyException: " + e7.getMessage(), e7);
        } catch (UnsupportedEncodingException e8) {
            throw new VaultException("UnsupportedEncodingException: " + e8.getMessage(), e8);
        }
        return new SecureBinary(ekc);
    }

    /**
     * Every exception is rethrown after its side effects, so the caller still sees the server's
     * failure.
     */
    private byte[] fetchEncryptionKeyFromNks(SecureBinary PINLookUpKey, SecureString pin) throws PINInCorrectException, RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException {
        try {
            Log.d(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - Getting EKC from NKS using PIN Lookup key and Device key");
            return NKSClient.getInstance().openVaultUsingPin(pin.toString(), PINLookUpKey);
        } catch (AccountNotExistException e) {
            SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - AccountNotExistException, NKS returned: " + e.getMessage());
            // A missing account leaves the local PIN data useless, so it is purged before
            // rethrowing.
            clearPin(true);
            throw e;
        } catch (NAGUIDMismatchException NAE) {
            SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - NAGUIDMismatchException, NKS returned: " + NAE.getMessage());
            onAuthExpired("getEncryptionKeyAndChallengeKeyFromNKS - NAGUIDMismatchException, NKS returned: " + NAE.getMessage());
            throw NAE;
        } catch (PINInCorrectException PINICE) {
            // The counter is checked before it is incremented. A stored count of 0 gives four
            // rethrows of PINInCorrectException. The fifth failure finds 4, purges the PIN data
            // and throws PINInCorrectAttemptsExceededException instead. Nothing here resets the
            // count.
            int pinFailCount = IdscPreference.getPinFailCount();
            if (pinFailCount == 4) {
                SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - Max attempts exceeded with incorrect pin, purge local pin data, NKS returned: " + PINICE.getMessage());
                clearPin(true);
                ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid());
                throw new PINInCorrectAttemptsExceededException("Max attempts exceeded with incorrect pin, pin data will be purged");
            }
            IdscPreference.setPinFailCount(pinFailCount + 1);
            throw PINICE;
        }
    }

    /**
     * The local PIN data is committed only after createPin returns. Any exception leaves the local
     * salt and key as they were.
     */
    private int createPinInNks(SecureBinary deviceKey, SecureString partialPin, SecureBinary ekc, PINData pinData, VaultOperation op) throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, VaultException, UnableToRetrieveAccessTokenException {
        try {
            Log.d(TAG, "postEncryptionKeyAndChallengeKeyToNKS - PIN Operation: " + op.toString());
            int createPinResult = NKSClient.getInstance().createPin(partialPin.toString(), deviceKey, ekc);
            commitPinData(pinData);
            return createPinResult;
        } catch (SocketTimeoutException tex) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - SocketTimeoutException, possible server data mismatch scenario, will initiate backup data: " + tex.getMessage());
            // After a timeout the server may or may not have applied the change. For CHANGE and
            // SALT_ROTATE the pinData is flagged so that both the old and new values stay known.
            // For CREATE the EKC is deleted. Other operations only rethrow.
            if (op == VaultOperation.SALT_ROTATE || op == VaultOperation.CHANGE) {
                setPossibleServerPinDataMismatch(pinData);
            } else if (op == VaultOperation.CREATE) {
                deleteEkc(partialPin);
            }
            throw tex;
        } catch (AccountNotExistException ANEE) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - AccountNotExistException: " + ANEE.getMessage());
            // Only CHANGE and SALT_ROTATE clear the local PIN here. The message is sent only when
            // the current login used the PIN.
            if (op == VaultOperation.CHANGE || op == VaultOperation.SALT_ROTATE) {
                clearPin(true);
                if (mIsLoginUsingPIN) {
                    sendVaultMessage(2);
                }
            }
            throw ANEE;
        } catch (NAGUIDMismatchException NAE) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - NAGUIDMismatchException, means some data inconsistency, NA logout user: " + NAE.getMessage());
            onAuthExpired("postEncryptionKeyAndChallengeKeyToNKS - NAGUIDMismatchException, means some data inconsistency, NA logout user" + NAE.getMessage());
            throw NAE;
        }
    }

    private SecureBinary getKeyUsingPin(SecureString pin, VaultKeyType keyType) throws InvalidKeyException, RatingThresholdException, PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, InvalidVaultPasswordException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {
        SecureBinary[] keys = getVaultKeysUsingPin(pin);
        // getVaultKeysUsingPin returns the challenge key at index 0 and the vault key at index 1.
        // Any other key type returns null, but the NKS fetch has already run.
        if (keyType == VaultKeyType.VAULT_KEY) {
            Log.d(TAG, "getKeyUsingPIN - got Vault key");
            return keys[1];
        } else if (keyType != VaultKeyType.CHALLENGE_KEY) {
            return null;
        } else {
            Log.d(TAG, "getKeyUsingPIN - got Challenge Public key");
            return keys[0];
        }
    }

    private void commitPinData(PINData pinData) {
        Log.d(TAG, "commitPINDataToLocalVault");
        this.mVault.setPinSalt(pinData.getPinSalt());
        this.mVault.setEncryptionKeyForPIN(pinData.getEncryptionKeyForPIN());
        // The old salt and key are kept only while a server mismatch is flagged. Otherwise they
        // are dropped before the data is stored.
        if (!pinData.isPossibleServerPinDataMismatch()) {
            pinData.setOldSaltForPossibleServerPinDataMismatch(null);
            pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(null);
        }
        this.mVault.setPINData(pinData);
        // cacheVault runs last so that the persisted vault holds the salt, key and PINData set
        // above.
        cacheVault();
    }

    /**
     * Returns true only when writeObject completed. A kit without a challenge IV or salt is not
     * written and returns false. It is synchronized so that two calls never write the same
     * per-NA-GUID file at once.
     */
    private synchronized boolean cacheVaultRecoveryKit2(VaultRecoveryKit recoKit) {
        boolean cached = false;
        String context2 = "cacheVaultRecoveryKit";
        Log.v(TAG, context2);
        if (!(recoKit.getChallengeIV() == null || recoKit.getChallengeSalt() == null)) {
            String fileName = recoveryFileName(IdscPreference.getNaGuid());
            ObjectOutputStream oos = null;
            try {
                // Mode 0 is Context.MODE_PRIVATE: the file is replaced, not appended, and is
                // private to the app.
                oos = new ObjectOutputStream(mContext.openFileOutput(fileName, 0));
                oos.writeObject(recoKit);
                cached = true;
            } catch (FileNotFoundException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), context2, String.format("cacheVaultRecoveryKit(): FileNotFoundException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): FileNotFoundException: %s", e.getMessage()));
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), context2, String.format("cacheVaultRecoveryKit(): IOException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): IOException: %s", e.getMessage()), e);
            } finally {
                // A failed close is logged, but cached stays true because the object was already
                // written.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e2) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), context2, String.format("cacheVaultRecoveryKit(): close persistence file failed: %s", e2.getMessage()));
                        SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): close persistence file failed: %s", e2.getMessage()), e2);
                    }
                }
            }
        }
        return cached;
    }

    /**
     * Adapts the symoxygen Logger to Android logging. Error messages go through
     * SentryLogcatAdapter, while the other levels go to plain Log.
     */
    private final class TagLogger implements Logger {
        private String tag = null;

        TagLogger(String strTag) {
            // A null tag leaves the field null. It is not replaced with a default.
            if (strTag != null) {
                this.tag = strTag;
            }
        }

        @Override // com.lanretro.symoxygen.Logger
        public void v(String msg) {
            Log.v(this.tag, msg);
        }

        @Override // com.lanretro.symoxygen.Logger
        public void e(String msg) {
            SentryLogcatAdapter.e(this.tag, msg);
        }

        @Override // com.lanretro.symoxygen.Logger
        public void d(String msg) {
            Log.d(this.tag, msg);
        }

        @Override // com.lanretro.symoxygen.Logger
        public void i(String msg) {
            Log.i(this.tag, msg);
        }
    }
}
