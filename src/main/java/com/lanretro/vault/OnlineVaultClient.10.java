package com.lanretro.vault;
import android.util.Log;

import androidx.annotation.Nullable;
import com.google.protobuf.ByteString;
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
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.nks.NKSClient;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.pin.PINData;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    private static final String TAG;

    private OnlineVaultNetworkListener helper;
    private final Object syncLock = new Object();
    private boolean vaultOpen = false;
    private Boolean hasCachedPassword;

    // Builds a single id -> object map from all given lists; later entries replace earlier ones with the same id.
    private Map<String, IdscObject> mapObjectsById(List<? extends IdscObject>... objectLists) {
        Map<String, IdscObject> objectsById = new HashMap<>();
        for (List<? extends IdscObject> objectList : objectLists) {
            for (IdscObject idscObject : objectList) {
                objectsById.put(idscObject.getId(), idscObject);
            }
        }
        return objectsById;
    }

    /**
     * Queues the object as a pending change and persists the vault through cacheVault2. Returns
     * false with nothing queued when the vault is closed or mVault is null.
     */
    private boolean commitObject(IdscObject idscObject) {
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "commitObjectToVault", "Vault is not open. Cannot make changes to it.");
            SentryLogcatAdapter.e(TAG, "Vault is not open. Cannot make changes to it.");
            return false;
        }
        if (this.mVault != null) {
            this.mVault.addPendingChanges(idscObject);
            // The change is added before caching so the cached copy includes it.
            if (cacheVault2()) {
                // notify() must hold the syncLock monitor, otherwise it throws
                // IllegalMonitorStateException; it wakes the thread waiting on that lock.
                synchronized (this.syncLock) {
                    this.syncLock.notify();
                }
                return true;
            }
            // Caching failed, so the pending change is taken back out to keep the in-memory vault
            // in step with the cache.
            this.mVault.removePendingChange(idscObject, false);
            return false;
        }
        return false;
    }

    /**
     * Resolves the key that decrypts each server challenge, in this order: the given plain
     * password, then the given key bytes, then the cached key or the stored vault password or PIN.
     * The returned list holds one entry, built from the last challenge in the response, and is
     * null when the response has no challenges.
     */
    private DataStoreV2.ChallengeList decryptChallenge2(Vault tempVault, OxygenResponse<DataStoreV2.NodeList> oxygenResponse, int appId, String channelPath2, @Nullable String nPIIRealPassword, byte[] asymmetricKeyBytes) throws InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException, VaultException {
        Log.i(TAG, String.format("decryptChallenge() bags=%d, challenges=%d", Integer.valueOf(oxygenResponse.getChallengeList().getChallengesList().size()), Integer.valueOf(oxygenResponse.getChallengeList().getChallengesCount())));
        SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", String.format("decryptChallenge() bags=%d, challenges=%d", Integer.valueOf(oxygenResponse.getChallengeList().getChallengesList().size()), Integer.valueOf(oxygenResponse.getChallengeList().getChallengesCount())));
        VaultChallengeState vaultChallengeState = new VaultChallengeState(this);
        // Must run before the loop: it fills the IV, salt and nonce the decryption uses, or
        // throws.
        applyChallengeParams(tempVault, oxygenResponse, "decryptChallenge", vaultChallengeState, channelPath2);
        DataStoreV2.ChallengeList result = null;
        for (DataStoreV2.Challenge value : oxygenResponse.getChallengeList().getChallengesList()) {
            Log.i(TAG, String.format("  ChallengeRequest: challenge=%s(%d) appid=%d sessionid=%d", value.getClientData(), Integer.valueOf(value.getClientData().size()), Integer.valueOf(value.getAppId()), Long.valueOf(value.getSessionId())));
            SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", String.format("  ChallengeRequest: challenge=%s(%d) appid=%d sessionid=%d", value.getClientData(), Integer.valueOf(value.getClientData().size()), Integer.valueOf(value.getAppId()), Long.valueOf(value.getSessionId())));
            byte[] challenge = value.getClientData().toByteArray();
            try {
                byte[] leekDataBytes = null;
                if (nPIIRealPassword != null) {
                    leekDataBytes = decryptChallengeKey(tempVault, new SecureString(nPIIRealPassword), vaultChallengeState.sessionKey, vaultChallengeState.publicKey, vaultChallengeState.nonce);
                } else if (asymmetricKeyBytes != null) {
                    leekDataBytes = asymmetricKeyBytes;
                } else if (!this.hasCachedPassword.booleanValue() || this.mChallengePublicKey == null) {
                    // PIN login without a vault password: the key is fetched through the PIN once
                    // and kept in mChallengePublicKey for later calls. clone() gives the stored
                    // SecureBinary its own byte array.
                    if (this.mIsLoginUsingPIN && this.mStrVaultPassword == null) {
                        if (this.mChallengePublicKey == null) {
                            this.mChallengePublicKey = new SecureBinary(getChallengePublicKeyUsingPIN(this.mPIN).access().clone());
                        }
                        leekDataBytes = this.mChallengePublicKey.access();
                    } else {
                        Log.i("Calling getChallengePublicKey", "getChallengePublicKey()");
                        leekDataBytes = decryptChallengeKey(tempVault, this.mStrVaultPassword, vaultChallengeState.sessionKey, vaultChallengeState.publicKey, vaultChallengeState.nonce);
                    }
                } else {
                    // Cached password with a known key: the cached key is reused without running
                    // PBKDF2 again.
                    leekDataBytes = this.mChallengePublicKey.access();
                }
                // The reply carries the caller's appId, while sessionId and entityId are copied
                // from the server challenge.
                DataStoreV2.Challenge dataStoreChallenge = DataStoreV2.Challenge.newBuilder().setDecryptedChallenge(ByteString.copyFrom(decryptAes(leekDataBytes, challenge))).setAppId(appId).setSessionId(value.getSessionId()).setEntityId(value.getEntityId()).build();
                result = DataStoreV2.ChallengeList.newBuilder().addChallenges(dataStoreChallenge).build();
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "IOException: " + e.getMessage());
                throw new VaultException("IOException: " + e.getMessage(), e);
            } catch (InvalidKeyException e2) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "InvalidKeyException: " + e2.getMessage());
                throw new VaultException("InvalidKeyException: " + e2.getMessage(), e2);
            } catch (NoSuchAlgorithmException e3) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchAlgorithmException: " + e3.getMessage());
                throw new VaultException("NoSuchAlgorithmException: " + e3.getMessage(), e3);
            } catch (IllegalBlockSizeException e4) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "IllegalBlockSizeException: " + e4.getMessage());
                throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
            } catch (NoSuchPaddingException e5) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchPaddingException: " + e5.getMessage());
                throw new VaultException("NoSuchPaddingException: " + e5.getMessage(), e5);
            } catch (BadPaddingException e6) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "BadPaddingException: " + e6.getMessage());
                throw new VaultException("BadPaddingException: " + e6.getMessage(), e6);
            } catch (InvalidAlgorithmParameterException e7) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "InvalidAlgorithmParameterException: " + e7.getMessage());
                throw new VaultException("InvalidAlgorithmParameterException: " + e7.getMessage(), e7);
            } catch (NoSuchProviderException e8) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchProviderException: " + e8.getMessage());
                throw new VaultException("NoSuchProviderException: " + e8.getMessage(), e8);
            } catch (RatingThresholdException e9) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "RatingThresholdException: " + e9.getMessage());
                throw new VaultException("RatingThresholdException: " + e9.getMessage(), e9);
            } catch (AuthExpireException e10) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "AuthExpireException: " + e10.getMessage());
                throw new VaultException("AuthExpireException: " + e10.getMessage(), e10);
            }
        }
        return result;
    }

    /**
     * Copies challenge IV, salt, version and hint from the node whose path equals channelPath
     * (ignoring case) into both vcs and the vault. Any IV or salt the server leaves out falls back
     * to the vault's stored value, and a VaultException is thrown if either is still missing.
     */
    private void applyChallengeParams(Vault vault, OxygenResponse<DataStoreV2.NodeList> getchangesResponse, String logtag, VaultChallengeState vcs, String channelPath) throws VaultException {
        for (DataStoreV2.Node node : getchangesResponse.getBody().getNodesList()) {
            String path = node.getPath();
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, String.format("  path=%s", path));
            Log.v(TAG, String.format("  path=%s", path));
            if (path.equalsIgnoreCase(channelPath)) {
                for (DataStoreV2.Value znode : node.getValuesList()) {
                    if (znode.getName().equalsIgnoreCase("challengeIV")) {
                        // In this class vcs.sessionKey carries the challenge IV and vcs.publicKey
                        // carries the challenge salt; decryptChallengeKey takes them in that role.
                        vcs.sessionKey = Vault.extractValueFromCRCSignature(znode.getDataBinary().toByteArray());
                        Log.v(TAG, String.format("decryptChallenge - Got initVector from server getchanges. size: %d", Integer.valueOf(vcs.sessionKey.length)));
                        vault.setChallengeIV(vcs.sessionKey);
                    } else if (znode.getName().equalsIgnoreCase("challengeSalt")) {
                        vcs.publicKey = Vault.extractValueFromCRCSignature(znode.getDataBinary().toByteArray());
                        Log.i(TAG, "After extractValueFromCRCSignature" + vcs.publicKey);
                        Log.i(TAG, String.format("decryptChallenge - Got salt from server getchanges /11. size: %d", Integer.valueOf(vcs.publicKey.length)));
                        vault.setChallengeSalt(vcs.publicKey);
                    } else if (znode.getName().equalsIgnoreCase("Version")) {
                        vault.setProfileVersion(znode.getDataUint32());
                        Log.v(TAG, String.format("    Version: %d", vault.getProfileVersion()));
                    } else if (znode.getName().equalsIgnoreCase("{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")) {
                        vault.setPasswordHint(znode.getDataString());
                        Log.v(TAG, String.format("    Password hint: %s", vault.getPasswordHint()));
                    }
                }
            }
        }
        if (vcs.sessionKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, "Got null initVector from server getchanges, using tempVault's IV");
            Log.d(TAG, "decryptChallenge - Got null initVector from server getchanges, using tempVault's IV");
            vcs.sessionKey = vault.getChallengeIV();
        }
        if (vcs.publicKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, "Got null salt from server getchanges, using tempVault's salt");
            Log.d(TAG, "decryptChallenge - Got null salt from server getchanges, using tempVault's salt");
            Log.i("Null check for salt and asign vault.getChallenegeSalt()", "Salt : " + vault.getChallengeSalt());
            vcs.publicKey = vault.getChallengeSalt();
        }
        // IV is checked before salt, so when both are missing the exception names challengeIV.
        if (vcs.sessionKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, " Got null IV from tempVault too, throwing exception");
            Log.d(TAG, "decryptChallenge - Got null IV from tempVault too, throwing exception");
            throw new VaultException("/11/challengeIV not found");
        } else if (vcs.publicKey == null) {
            Log.i("Null check for salt and throw exception", "Salt : " + vcs.publicKey);
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, " Got null salt from tempVault too, throwing exception");
            Log.i(TAG, "decryptChallenge - Got null salt from tempVault too, throwing exception");
            throw new VaultException("/11/challengeSalt not found");
        } else {
            Log.v(TAG, String.format("  initVector.length=%d salt.length=%d", Integer.valueOf(vcs.sessionKey.length), Integer.valueOf(vcs.publicKey.length)));
            if (getchangesResponse.getChallengeList() != null && getchangesResponse.getChallengeList().getChallengesList() != null) {
                // With several challenges the last private key wins, both in vcs.nonce and in the
                // vault.
                for (DataStoreV2.Challenge challenge : getchangesResponse.getChallengeList().getChallengesList()) {
                    // vcs.nonce is the encrypted key that decryptChallengeKey receives as
                    // privateKey.
                    vcs.nonce = challenge.getPrivateKey().toByteArray();
                    vault.setChallengePrivateKey(new SecureBinary(challenge.getPrivateKey().toByteArray()));
                }
            }
        }
    }

    /**
     * Derives a 32-byte AES-256 key with PBKDF2 over account id + prefix + password + suffix,
     * using the vault's salt, HMAC and iteration count. It then decrypts privateKey with AES-CBC,
     * using sessionKey as the IV. Must stay identical to the derivation in encryptPublicKey2, or
     * keys encrypted there will not decrypt here.
     */
    private byte[] decryptChallengeKey(Vault vault, SecureString vaultPassword, byte[] sessionKey, byte[] salt, byte[] privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidVaultPasswordException, NoSuchProviderException {
        SecureString accountKey;
        // Legacy challenge format keys on the account name, newer format on the account GUID; the
        // same choice must be made on encrypt and decrypt.
        if (vault.isLegacyChallengeFormat()) {
            String NA = IdscPreference.getNA();
            accountKey = new SecureString(NA);
        } else {
            accountKey = new SecureString(IdscPreference.getNaGuid());
        }
        SecureString XXX = new SecureString("CHALLENGE_SALT_PREFIX_PLACEHOLDER");
        SecureString YYY = new SecureString("CHALLENGE_SALT_SUFFIX_PLACEHOLDER");
        accountKey.append(XXX);
        accountKey.append(vaultPassword);
        accountKey.append(YYY);
        Log.i("getChallengePubliceKey()", "Called from decryptChallengeV2");
        Log.v("PBKDF Parameters : ", "vault Password Length :" + vaultPassword.length() + " AES_KEY_SIZE :32 Salt :" + salt + " PBKDFiterations :" + vault.getChallengePBKDF2Iteration());
        SecureBinary challengeKey = Vault.PBKDF2(vault.getHmacAlgorithm(), accountKey, 32, salt, vault.getChallengePBKDF2Iteration());
        SecretKeySpec key = new SecretKeySpec(challengeKey.access(), "AES");
        IvParameterSpec aesParamSpec = new IvParameterSpec(sessionKey);
        // NoPadding means privateKey must be a whole number of 16-byte blocks, e.g. 32 bytes gives
        // 32 bytes out and 33 throws IllegalBlockSizeException. sessionKey must be 16 bytes.
        Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
        // 2 is Cipher.DECRYPT_MODE.
        aesCipher.init(2, key, aesParamSpec);
        return new SecureBinary(aesCipher.doFinal(privateKey)).access();
    }

    /**
     * Inverse of decryptChallengeKey: same account key, salt, IV and iterations, so the result
     * decrypts back with the same password. Missing IV, missing salt or an empty legacy account
     * throw IllegalStateException, which is unchecked and not wrapped in VaultException.
     */
    byte[] encryptPublicKey2(Vault vault, byte[] privateKey, SecureString vaultPassword) throws VaultException {
        try {
            byte[] sessionKey = vault.getChallengeIV();
            byte[] salt = vault.getChallengeSalt();
            if (sessionKey != null) {
                if (salt != null) {
                    Log.v(TAG, String.format("encryptPublicKey(): ChallengeIV length: %d, ChallengeSalt length: %d", Integer.valueOf(sessionKey.length), Integer.valueOf(salt.length)));
                    SecureString XXX = new SecureString("CHALLENGE_SALT_PREFIX_PLACEHOLDER");
                    SecureString YYY = new SecureString("CHALLENGE_SALT_SUFFIX_PLACEHOLDER");
                    SecureString accountKey = null;
                    if (vault.isLegacyChallengeFormat()) {
                        String NA = IdscPreference.getNA();
                        // Only the legacy path rejects an empty account id.
                        if (NA.length() == 0) {
                            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "Norton account is empty");
                            throw new IllegalStateException("Norton account is empty");
                        }
                        accountKey = new SecureString(NA);
                    } else {
                        accountKey = new SecureString(IdscPreference.getNaGuid());
                    }
                    accountKey.append(XXX);
                    accountKey.append(vaultPassword);
                    accountKey.append(YYY);
                    SecureBinary challengeKey = Vault.PBKDF2(vault.getHmacAlgorithm(), accountKey, 32, salt, vault.getChallengePBKDF2Iteration());
                    SecretKeySpec key = new SecretKeySpec(challengeKey.access(), "AES");
                    IvParameterSpec aesParamSpec = new IvParameterSpec(sessionKey);
                    Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
                    // 1 is Cipher.ENCRYPT_MODE; with NoPadding the output length equals the input
                    // length.
                    aesCipher.init(1, key, aesParamSpec);
                    return aesCipher.doFinal(privateKey);
                }
                SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "ChallengeSalt is null");
                throw new IllegalStateException("ChallengeSalt is null");
            }
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "ChallengeIV is null");
            throw new IllegalStateException("ChallengeIV is null");
        } catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e2) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "NoSuchAlgorithmException: " + e2.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e2.getMessage(), e2);
        } catch (IllegalBlockSizeException e3) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "IllegalBlockSizeException: " + e3.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e3.getMessage(), e3);
        } catch (NoSuchPaddingException e4) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "NoSuchPaddingException: " + e4.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "BadPaddingException: " + e5.getMessage());
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (InvalidAlgorithmParameterException ex) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "InvalidAlgorithmParameterException: " + ex.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex2) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "UnsupportedEncodingException: " + ex2.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + ex2.getMessage(), ex2);
        }
    }

    private void sendVaultMessage(int responseCode, ArrayList<String> responseMessages) {
        IdscUtils.sendBroadCast(this.mContext, "vault_message", responseCode, responseMessages);
    }

    /**
     * Encrypts the vault key for the PIN and stores it in NKS under a lookup key derived from the
     * PIN. The old PIN salt and key are put into pinData first, before encryptVaultKey receives
     * it.
     */
    private int postEncryptionKeyChallenge(SecureString nPIIRealPin, PinOperation pinOperation) throws VaultException, RatingThresholdException, IOException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, AuthExpireException, UnableToRetrieveAccessTokenException {
        PINData pinData = new PINData();
        pinData.setOldSaltForPossibleServerPinDataMismatch(this.mVault.getPinSalt());
        pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(this.mVault.getEncryptionKeyForPIN());
        Log.d(TAG, "postEKC - encrypting Vault Key and getting EKC. PIN Operation : " + pinOperation.toString());
        SecureBinary encryptionKeyForPIN = encryptVaultKey(nPIIRealPin, this.mKey, this.mChallengePublicKey.access(), pinData);
        Log.d(TAG, "postEKC - Creating PBKDF2 PIN Lookup Key : " + pinOperation.toString());
        // Reads the salt from pinData after encryptVaultKey has run, so these two steps keep this
        // order. Uses 1000 iterations and 32 bytes, independent of the vault's challenge settings.
        SecureBinary pinLookupKey = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), nPIIRealPin, 32, pinData.getPinSalt(), 1000);
        // CREATE always starts from a cleared NKS token and a fresh service ticket.
        if (pinOperation == PinOperation.CREATE) {
            Log.d(TAG, "postEKC - clearing NKS token, when creating a new entry you have to request with a new ST");
            NKSClient.getInstance().clearToken();
            String serviceTicket = getServiceTicketFromSSO();
            NKSClient.getInstance().setServiceTicket(serviceTicket);
        }
        try {
            return createPinInNks(pinLookupKey, this.mVault.getDeviceKey(), encryptionKeyForPIN, pinData, pinOperation);
        } catch (AuthExpireException e) {
            if (pinOperation == PinOperation.CREATE) {
                onAuthExpired(e.getMessage());
                throw e;
            }
            SentryLogcatAdapter.e(TAG, "postEKC - AuthExpireException from NKS, will try with ST");
            String serviceTicket2 = getServiceTicketFromSSO();
            try {
                NKSClient.getInstance().setServiceTicket(serviceTicket2);
                return createPinInNks(pinLookupKey, this.mVault.getDeviceKey(), encryptionKeyForPIN, pinData, pinOperation);
            } catch (AuthExpireException e2) {
                SentryLogcatAdapter.e(TAG, "postEKC - AuthExpireException from NKS, even with ST, require NA Login");
                onAuthExpired(e.getMessage());
                throw e2;
            }
        }
    }
}
