package com.lanretro.remotevaultunlock.vaultunlock;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanretro.secureenclave.CipherInfo;
import com.lanretro.secureenclave.KeyData;
import com.lanretro.secureenclave.SecureBinary;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoConstantUtils {

    /**
     * Every key used here is created in and used from the Android keystore.
     */
    public static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

    /**
     * 1. Creates KeyData required by KeyManager for generation of key pair
     *
     * @param keyAlias alias of the key pair
     * @return key data for an RSA key pair
     */
    public static KeyData getAsymmetricKeyData(String keyAlias) {
        KeyData keyData = new KeyData();
        keyData.setAlias(keyAlias);
        keyData.setDigest("SHA-256");
        keyData.setKeyStoreProvider(KEY_STORE_PROVIDER);
        keyData.setKeyGenerationAlgorithm("RSA");
        keyData.setEncryptionPadding("OAEPPadding");
        keyData.setKeySize(2048);
        return keyData;
    }


    /**
     * 2. Creates CipherInfo required by KeyManager for performing asymmetric encryption and
     * decryption using device-bound key
     *
     * @param keyAlias alias of the key pair
     * @return cipher info for RSA/OAEP
     */
    public static CipherInfo getAsymmetricCipherInfo(String keyAlias) {

        CipherInfo cipherInfo = new CipherInfo();
        cipherInfo.setAlias(keyAlias);
        cipherInfo.setKeyStoreProvider(KEY_STORE_PROVIDER);
        cipherInfo.setEncryptDecryptAlgorithm("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

        return cipherInfo;
    }

    /**
     * 3. Performs symmetric encryption using Cipher (AES/GCM)
     *
     * @param plainTextData data to encrypt
     * @param key AES key
     * @param iv GCM nonce
     * @return encrypted data
     * @throws GeneralSecurityException
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static SecureBinary symmetricEncryption(SecureBinary plainTextData, SecureBinary key,
                                                   SecureBinary iv) throws GeneralSecurityException {

        // Every call makes its own Cipher, so concurrent callers never share state.
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        // Uses a 128-bit authentication tag, so the output is the plaintext length plus 16 bytes.
        // Each key and IV pair must be used only once.
        final GCMParameterSpec spec = new GCMParameterSpec(128, iv.getData());
        // The key length sets the AES variant: 16, 24 or 32 bytes are accepted, and anything else
        // throws.
        final SecretKey secretKey = new SecretKeySpec(key.getData(), 0, key.getLength(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);

        byte[] cipherData = cipher.doFinal(plainTextData.getData());
        return new SecureBinary(cipherData);
    }
}
