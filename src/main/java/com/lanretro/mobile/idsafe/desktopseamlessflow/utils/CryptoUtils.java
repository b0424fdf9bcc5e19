/*
 * Provides AES key generation, AES-GCM encryption, and RSA-OAEP encryption of raw bytes under an
 * X.509-encoded public key, all working on SecureBinary. aesEncrypt delegates to
 * symmetricEncryption and keeps only the ciphertext. The success task calls generateAESKey, then
 * aesEncrypt, then encryptWithPublicKey on the AES key's encoded bytes. Checked crypto failures
 * are logged and rethrown as KeyDataException.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.utils;

import com.lanretro.mobile.idsafe.desktopseamlessflow.SecureBinary;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyDataExceptionType;

import io.sentry.android.core.SentryLogcatAdapter;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();
    public static final String ASYMMETRIC_CIPHER_STRING = "RSA/ECB/OAEPWithSHA-512AndMGF1Padding";
    private static CryptoUtils instance;

    private CryptoUtils() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    /**
     * The IV from symmetricEncryption is dropped, so a caller who needs to decrypt later must keep
     * the parameter spec it passed in. A null plainData fails before any cipher work.
     */
    public SecureBinary aesEncrypt(SecureBinary plainData, SecretKey secretKey, AlgorithmParameterSpec algorithmParameterSpec)
            throws KeyDataException {
        SecureBinary encryptedData;

        if (plainData == null) {
            throw new KeyDataException("Invalid params");
        }

        try {
            CipherResult result = symmetricEncryption(plainData, "AES/GCM/NoPadding", secretKey, algorithmParameterSpec);

            encryptedData = result.getEncryptedData();

            return encryptedData;
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e(TAG, "Error in encryption" + e.getMessage());
            throw new KeyDataException("Error in Encryption " + e.getMessage());
        }
    }

    public SecureBinary encryptWithPublicKey(SecureBinary plainData, SecureBinary publicKeyArray)
            throws KeyDataException, IllegalArgumentException {

        if (publicKeyArray == null || plainData == null) {
            // Null inputs raise the unchecked IllegalStateException rather than KeyDataException.
            throw new IllegalStateException("Invalid params");
        }

        try {
            // The key bytes must be DER X.509 SubjectPublicKeyInfo; malformed bytes raise
            // InvalidKeySpecException, which is handled below.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(publicKeyArray.getData()));

            if (publicKey == null) {
                SentryLogcatAdapter.e(TAG, KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.toString());
                throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.getValue());
            }

            Cipher cipher = Cipher.getInstance(ASYMMETRIC_CIPHER_STRING);
            // The explicit spec sets both the OAEP digest and the MGF1 digest to SHA-512, with an
            // empty label, so the receiver must decrypt with the same settings. With a 2048-bit
            // key, this allows up to 256 - 2*64 - 2 = 126 plaintext bytes, which leaves room for
            // the 16-byte AES key.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512,
                    PSource.PSpecified.DEFAULT);
            PublicKey publicEnclaveKey = publicKey;
            cipher.init(Cipher.ENCRYPT_MODE, publicEnclaveKey, oaepParams);
            byte[] encryptedData = cipher.doFinal(plainData.getData());

            return new SecureBinary(encryptedData);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                 InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
            throw new KeyDataException("Error in Encrypting with public key ");

        } catch (InvalidKeySpecException e) {
            // Malformed key bytes end up as the same KeyDataException as the other failures.
            e.printStackTrace();
            throw new KeyDataException("Error in Encrypting with public key ");
        }
    }

    public SecretKey generateAESKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();

        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // A 128-bit key, so getEncoded gives 16 bytes for the RSA wrap.
        keyGen.init(128, secureRandom);
        SecretKey key = keyGen.generateKey();
        return key;
    }

    /**
     * Encrypts the whole data in one pass with the given transformation and key.
     *
     * @param plainData data to encrypt
     * @param transformation cipher transformation
     * @param secretKey key to encrypt with
     * @param algorithmParameterSpec optional cipher parameters, may be null
     * @return the encrypted data and the cipher's IV
     * @throws KeyDataException if the params are invalid or encryption fails
     */
    public CipherResult symmetricEncryption(SecureBinary plainData, String transformation,
                                            SecretKey secretKey, AlgorithmParameterSpec algorithmParameterSpec) throws KeyDataException {

        Cipher cipher;
        CipherResult result;
        // Only plainData and transformation are checked here; secretKey goes to cipher.init
        // unchecked.
        if (plainData == null || transformation == null) {
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_ENCRYPTION_PARAM_ERROR.getValue());
        }
        try {
            result = new CipherResult();

            cipher = Cipher.getInstance(transformation);
            // Without a spec, the provider chooses the mode's parameters itself; for modes that
            // need an IV, it generates a random one.
            if (algorithmParameterSpec != null){
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameterSpec);
            }else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            }
            // Read after init and before doFinal, so it is the IV this encryption uses; for modes
            // without an IV, such as ECB, getIV returns null and the SecureBinary holds null.
            result.setIV(new SecureBinary(cipher.getIV()));

            // Encrypts the whole input in one call; for GCM the output includes the authentication
            // tag.
            result.setEncryptedData(new SecureBinary(cipher.doFinal(plainData.getData())));


        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
            // The specific cause goes only to the log; callers see a single KeyDataException type.
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_ENCRYTION_FAILED.getValue());
        }
        return result;
    }
}
