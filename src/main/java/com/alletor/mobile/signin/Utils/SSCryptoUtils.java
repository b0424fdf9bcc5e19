/*
 * Encrypts and decrypts SecureBinary items with an AES key held in the Android keystore under an
 * alias chosen by the caller, using AES/GCM with no padding. encryptAnItem creates the key on
 * first use, encrypts the item, and saves the returned IV as Base64 through ConfigurationManager
 * under alias + "_IV". decryptAnItem reads that same entry back, so an alias must be encrypted
 * before it can be decrypted. Both methods build a fresh KeyManager and take their cipher settings
 * from createCipherInfo.
 */
package com.alletor.mobile.signin.Utils;

import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.lanretro.secureenclave.CipherResult;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.secureenclave.CipherInfo;
import com.lanretro.secureenclave.KeyData;
import com.lanretro.secureenclave.KeyDataException;

import io.sentry.android.core.SentryLogcatAdapter;

public class SSCryptoUtils {

    private static final String TAG = SSCryptoUtils.class.getSimpleName();

    /**
     * Created lazily by getInstance; clearCryptoUtilsInstance drops it, so the next getInstance
     * call builds a new one.
     */
    private static SSCryptoUtils instance;

    public static void clearCryptoUtilsInstance() {
        instance = null;
    }

    public static synchronized SSCryptoUtils getInstance() {
        if (instance == null)
            instance = new SSCryptoUtils();
        return instance;
    }

    /**
     * Logs and returns null for a null or empty alias. The GCM transformation named here must
     * match the AES key made by createSymmetricKeyData.
     */
    CipherInfo createCipherInfo(String alias) {
        if (alias == null || alias.isEmpty()) {
            SentryLogcatAdapter.e(TAG + " getCipherInfo", "Alias cannot be null");
            return null;
        }

        CipherInfo cipherInfo = new CipherInfo();
        cipherInfo.setAlias(alias);
        cipherInfo.setKeyStoreProvider("AndroidKeyStore");
        cipherInfo.setEncryptDecryptAlgorithm("AES/GCM/NoPadding");

        return cipherInfo;
    }

    /**
     * Describes a 256-bit AES key in the Android keystore, with no padding because GCM does not
     * pad. Logs and returns null for a null or empty alias.
     */
    KeyData createSymmetricKeyData(String alias) {
        if (alias == null || alias.isEmpty()) {
            SentryLogcatAdapter.e(TAG + " getSymmetricKeyData", "Alias cannot be null");
            return null;
        }

        KeyData keyData = new KeyData();
        keyData.setAlias(alias);
        keyData.setKeyStoreProvider("AndroidKeyStore");
        keyData.setKeySize(256);
        keyData.setKeyGenerationAlgorithm(KeyProperties.KEY_ALGORITHM_AES);
        keyData.setEncryptionPadding(KeyProperties.ENCRYPTION_PADDING_NONE);

        return keyData;
    }

    public SecureBinary decryptAnItem(SecureBinary encryptedItemData, String alias) throws KeyDataException {
        if (encryptedItemData == null || alias == null || alias.isEmpty()) {
            throw new KeyDataException("Invalid Params");
        }

        try {
            KeyManager keyManager = getKeyManagerInstance();
            // encryptAnItem saved the IV as URL-safe Base64 without line wraps, so it is decoded
            // here with the same flags.
            String iv = ConfigurationManager.getInstance().getEncryptionIV(alias + "_IV");
            return keyManager.symmetricDecryption(new SecureBinary(encryptedItemData), Base64.decode(iv, Base64.URL_SAFE | Base64.NO_WRAP), createCipherInfo(alias));
        } catch (KeyDataException ex) {
            SentryLogcatAdapter.e(TAG,"Error in decryption"+ex.getMessage());
            throw new KeyDataException("Error in decryptAndFetchItem " + ex.getMessage());
        }
    }

    public SecureBinary encryptAnItem(SecureBinary unencryptedItemData, String alias) throws KeyDataException {
        if (unencryptedItemData == null || alias == null) {
            throw new KeyDataException("Invalid params");
        }

        try {
            KeyManager keyManager = getKeyManagerInstance();
            //generate symmetric key (AES) only if it doesn't exist
            if (!keyManager.isKeyExist(alias))
                keyManager.generateSymmetricKey(createSymmetricKeyData(alias));

            // The key manager supplies a new IV with each result, and that IV must be kept because
            // GCM decryption needs the same IV.
            CipherResult cipherResult = keyManager.symmetricEncryption(unencryptedItemData, createCipherInfo(alias));
            String IV = Base64.encodeToString(cipherResult.getIv().getData(), Base64.URL_SAFE | Base64.NO_WRAP);
            // The IV is stored under the key that decryptAnItem reads. The ciphertext itself goes
            // back to the caller and is not stored here.
            ConfigurationManager.getInstance().setEncryptionIV(IV, alias + "_IV");
            return cipherResult.getEncryptedData();

        } catch (KeyDataException ex) {
            SentryLogcatAdapter.e(TAG,"Error in encryption"+ex.getMessage());
            throw new KeyDataException("Error in Encryption " + ex.getMessage());
        }
    }


    /**
     * Builds a new KeyManager bound to the Android keystore on each call instead of caching one.
     */
    public KeyManager getKeyManagerInstance() throws KeyDataException {
        return new KeyManager("AndroidKeyStore");
    }

}
