package com.lanretro.secureenclave;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Singleton wrapper that encrypts items with AES/GCM keys held in AndroidKeyStore, storing the
 * Base64 ciphertext in preferences and the IV in configuration under the alias plus "_IV" and
 * under a per-item name built from the alias, preference name and preference key.
 */
public class SecureStorage {

    private static final String logTag = SecureStorage.class.getName();

    private static SecureStorage instance = null;

    @SuppressLint("NewApi")
    /**
     * @param preferenceName where it has the item stored.
     * @param keyAlias of the key we want to decrypt.
     * @param preferenceKey of item we want ot decrypt.
     * @return secure binary of the item
     */
    public SecureBinary decryptAndFetchItem(String preferenceName, String keyAlias, String preferenceKey) throws KeyDataException {
        // Stays null only if decryption returns null; every failure path throws instead.
        SecureBinary decryptedTokenData = null;
        // All three inputs are required; a null one is reported as a KeyDataException rather than
        // returned as null.
        if (preferenceName == null || keyAlias == null || preferenceKey == null) {
            throw new KeyDataException("Check Input Params for decryptAndFetchItem");
        }
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            String encryptedTokenStr = Utils.getPreference(preferenceName, preferenceKey);
            // Must use the same URL_SAFE | NO_WRAP flags that encryptAndStoreItem used to encode,
            // or the bytes will not round-trip.
            byte[] encrypedTokenBytes = Base64.decode(encryptedTokenStr, Base64.URL_SAFE | Base64.NO_WRAP);
            SecureBinary encrypedTokenData = new SecureBinary(encrypedTokenBytes);
            // The IV is looked up per item first; items stored before per-item IVs existed fall
            // back to the IV kept per key alias.
            String ivStr = ConfigurationManager.getInstance().getEncryptionIV(getItemIVName(preferenceName, keyAlias, preferenceKey));
            if (ivStr == null || ivStr.isEmpty())
                ivStr = ConfigurationManager.getInstance().getEncryptionIV(keyAlias + "_IV");
            byte[] ivBytes = Base64.decode(ivStr, Base64.URL_SAFE | Base64.NO_WRAP);
            decryptedTokenData = keyManager.symmetricDecryption(encrypedTokenData, ivBytes, getCipherInfo(keyAlias));
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in decryption", e.getMessage());
            // Rethrown with the original message folded in, so callers see one exception type for
            // every decryption failure.
            throw new KeyDataException("Error in decryptAndFetchItem "+e.getMessage());
        }
        return decryptedTokenData;
    }

    /**
     * @param itemData to be encrypted.
     * @param preferenceName in which you want to store
     * @param keyAlias for the key used for encryption.
     * @param preferenceKey to store the item against.
     * @return true if encrypted and stored else  false
     */
    public boolean encryptAndStoreItem(SecureBinary itemData, String preferenceName, String keyAlias, String preferenceKey) {
        // Stays false on null input or any KeyDataException; this method never throws
        // KeyDataException to the caller.
        boolean isEncryptedAndStored = false;
        if (itemData == null || preferenceName == null || keyAlias == null || preferenceKey == null) {
            SentryLogcatAdapter.e(logTag + " encryptAndStoreItem", "Check Input Params for encryptAndStoreItem");
            return false;
        }
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            // The key is created lazily on first use; later calls reuse the existing keystore
            // entry for the alias.
            if (!keyManager.isKeyExist(keyAlias))
                keyManager.generateSymmetricKey(getSymmetricKeyData(keyAlias));
            CipherResult encryptedData = keyManager.symmetricEncryption(itemData, getCipherInfo(keyAlias));
            String encryptedTokenStr = Base64.encodeToString(encryptedData.getEncryptedData().getData(), Base64.URL_SAFE | Base64.NO_WRAP);
            String encryptedTokenIV = Base64.encodeToString(encryptedData.getIv().getData(), Base64.URL_SAFE | Base64.NO_WRAP);
            // The IV is saved before the ciphertext, per item and also under the alias, so items
            // sharing an alias each keep their own IV.
            ConfigurationManager.getInstance().setEncryptionIV(encryptedTokenIV, getItemIVName(preferenceName, keyAlias, preferenceKey));
            ConfigurationManager.getInstance().setEncryptionIV(encryptedTokenIV, keyAlias + "_IV");
            Utils.setPreference(preferenceName, encryptedTokenStr, preferenceKey);
            isEncryptedAndStored = true;
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in encryption", e.getMessage());
        }
        return isEncryptedAndStored;
    }

    /**
     * Get the cipherInfo for symmetric key operations
     *
     * @param alias
     * @return cipherInfo object
     */
    protected CipherInfo getCipherInfo(String alias) {
        // Returns null for a null alias; callers pass the result straight to KeyManager.
        CipherInfo cipherInfo = null;
        if (alias == null) {
            SentryLogcatAdapter.e(logTag + " getCipherInfo", "Alias cannot be null");
            return null;
        }
        cipherInfo = new CipherInfo();
        cipherInfo.setAlias(alias);
        cipherInfo.setKeyStoreProvider("AndroidKeyStore");
        // GCM with no padding pairs with the "NoPadding" setting in getSymmetricKeyData; keys and
        // cipher settings have to agree.
        cipherInfo.setEncryptDecryptAlgorithm("AES/GCM/NoPadding");
        return cipherInfo;
    }

    /**
     * Get the key data for symmetric key generation
     *
     * @param alias
     * @return keyData object
     */
    protected KeyData getSymmetricKeyData(String alias) {
        KeyData keyData = null;
        if (alias == null) {
            SentryLogcatAdapter.e(logTag + " getSymmetricKeyData", "Alias cannot be null");
            return null;
        }
        keyData = new KeyData();
        keyData.setAlias(alias);
        keyData.setKeyStoreProvider("AndroidKeyStore");
        // 256-bit AES key.
        keyData.setKeySize(256);
        keyData.setKeyGenerationAlgorithm("AES");
        keyData.setEncryptionPadding("NoPadding");
        return keyData;
    }

    private SecureStorage() {
    }

    private static String getItemIVName(String preferenceName, String keyAlias, String preferenceKey) {
        return keyAlias + "_IV:" + preferenceName + ":" + preferenceKey;
    }

    /**
     * Gets the singleton instance of this class
     *
     * @return The singleton instance of this class
     */
    public static SecureStorage getInstance() {
        // Lazy creation without synchronization, so two threads calling at once may each build an
        // instance.
        if (instance == null)
            instance = new SecureStorage();
        return instance;
    }

    /**
     * Drops the cached instance so the next getInstance call builds a fresh one.
     */
    public static void clearSecureStorageInstance() {
        instance = null;
    }
}
