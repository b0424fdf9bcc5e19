/*
 * Wraps the Android keystore to create, find, delete and use keys stored under string aliases: RSA
 * key pairs for OAEP encryption and decryption, and AES keys for GCM. The public constructor loads
 * the keystore into the keyStore field, which every later method reads. Encrypt and decrypt calls
 * first run the private isValid checks on their CipherInfo or KeyData, and the CipherInfo checks
 * require the alias to exist, so a key must be generated before use. Bad input and most crypto
 * exceptions become KeyDataException with a KeyDataExceptionType message. symmetricEncryption
 * returns a CipherResult whose IV symmetricDecryption needs back.
 */
package com.lanretro.secureenclave;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * KeyGenParameterSpec, KeyInfo and KeyProperties exist from API level 23; the annotation tells
 * lint this class targets that level and adds no runtime check.
 */
@TargetApi(23)
public class KeyManager {
    /**
     * Also the prefix for timing logs, which append KeySchema.TIMER and record the clock before
     * and after key generation.
     */
    private String logTag  = KeyManager.class.getName();

    /**
     * Loaded once by the public constructor and shared by every method; all aliases are looked up
     * here.
     */
    private KeyStore keyStore;

    /**
     * Hidden so a KeyManager can only come from the public constructor, which loads keyStore.
     */
    private KeyManager() {
    }

    /**
     * Returns true only if the alias holds a key in keyStore, the keystore provider's toString
     * (its name and version) contains the given provider name, and the transformation equals
     * KeySchema.ASYMMETRIC_CIPHER_STRING exactly. isKeyExist runs first and returns false for a
     * null or blank alias, so the && chain stops there; a null provider name or transformation is
     * not turned into false but throws NullPointerException from contains or equals.
     */
    private boolean isValidAsymmetricCipherInfo(CipherInfo cipherInfo) throws KeyDataException {
        return isKeyExist(cipherInfo.getAlias()) &&
                keyStore.getProvider().toString().contains(cipherInfo.getKeyStoreProvider()) &&
                cipherInfo.getEncryptDecryptAlgorithm().equals(KeySchema.ASYMMETRIC_CIPHER_STRING) &&
                cipherInfo.getAlias() != null && !cipherInfo.getAlias().trim().isEmpty() && keyStore != null;
    }

    /**
     * Checks RSA generation parameters without looking the alias up in the keystore, so it also
     * passes before the key exists. Padding only has to be non-null, the digest must be SHA-256 or
     * SHA-512 and the size 1024, 2048 or 4096; for example keySize 3072 returns false.
     */
    private boolean isValidAsymmetricKeyData(KeyData keyData) throws KeyDataException {
        return keyStore.getProvider().toString().contains(keyData.getKeyStoreProvider()) &&
                KeyProperties.KEY_ALGORITHM_RSA.equals(keyData.getKeyGenerationAlgorithm()) &&
                keyData.getEncryptionPadding() != null &&
                keyData.getAlias() != null && !keyData.getAlias().trim().isEmpty() &&
                (KeyProperties.DIGEST_SHA512.equals(keyData.getDigest()) || KeyProperties.DIGEST_SHA256.equals(keyData.getDigest())) &&
                (keyData.getKeySize() == 1024 || keyData.getKeySize() == 2048 || keyData.getKeySize() == 4096);
    }

    /**
     * Same checks as the asymmetric version, but the transformation must equal
     * KeySchema.SYMMETRIC_CIPHER_STRING, so a CipherInfo built for RSA fails here and the reverse.
     */
    private boolean isValidSymmetricCipherInfo(CipherInfo cipherInfo) throws KeyDataException {
        return isKeyExist(cipherInfo.getAlias()) &&
                keyStore.getProvider().toString().contains(cipherInfo.getKeyStoreProvider()) &&
                cipherInfo.getEncryptDecryptAlgorithm().equals(KeySchema.SYMMETRIC_CIPHER_STRING) &&
                cipherInfo.getAlias() != null && !cipherInfo.getAlias().trim().isEmpty() &&
                keyStore != null;
    }

    /**
     * AES parameters: padding must be ENCRYPTION_PADDING_NONE, as GCM needs no padding, and the
     * size 128, 192 or 256 bits; the digest field is not looked at.
     */
    private boolean isValidSymmetricKeyData(KeyData keyData) throws KeyDataException {
        return keyStore.getProvider().toString().contains(keyData.getKeyStoreProvider()) &&
                KeyProperties.KEY_ALGORITHM_AES.equals(keyData.getKeyGenerationAlgorithm()) &&
                KeyProperties.ENCRYPTION_PADDING_NONE.equals(keyData.getEncryptionPadding()) &&
                keyData.getAlias() != null && !keyData.getAlias().trim().isEmpty() &&
                (keyData.getKeySize() == 128 || keyData.getKeySize() == 192 || keyData.getKeySize() == 256);
    }

    /**
     * Decrypt encrypted message using private key. Check assymetric Key support
     * before using this method
     *
     * @param cipherText
     * @return
     */
    public SecureBinary asymmetricDecryption(SecureBinary cipherText,
                                             CipherInfo cipherInfo) throws KeyDataException, KeyPermanentlyInvalidatedException {

        boolean isValidCipherInfo = isValidAsymmetricCipherInfo(cipherInfo);

        // Validation ran before this null check so the message can say which input was wrong; when
        // both are bad the cipherInfo reason wins, and with a valid cipherInfo and null cipherText
        // the message ends in " cipherText is null".
        if (cipherText == null || !isValidCipherInfo) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_DECRYPTION_PARAM_ERROR.getValue()
                    + ((!isValidCipherInfo) ? " cipherInfo is not Valid" : " cipherText is null"));
        }

        // Obtain private key from key store to decrypt message
        try {
            // getEntry with a null protection parameter reads the entry without a password; an
            // alias that holds an AES key gives a SecretKeyEntry, and the cast then throws
            // ClassCastException, which none of the catch clauses handle.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(cipherInfo.getAlias(), null);
            // A KeyDataException thrown here is not in the catch list, so it reaches the caller
            // unchanged instead of becoming ASYMMETRIC_DECRYTION_FAILED.
            if (privateKeyEntry == null || privateKeyEntry.getPrivateKey() == null) {
                throw new KeyDataException(KeyDataExceptionType.PRIVATE_KEYENTRY_ERROR.getValue());
            }

            // Initialize a cipher to use the private key.
            Cipher cipher = Cipher.getInstance(cipherInfo.getEncryptDecryptAlgorithm());
            // No OAEP parameters are passed, so the cipher uses the transformation's defaults; a
            // ciphertext decrypts only if it was encrypted with matching OAEP digest and MGF1
            // settings.
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            // Do the decryption.
            return new SecureBinary(cipher.doFinal(cipherText.getData()));

        } catch (KeyPermanentlyInvalidatedException e) {
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so it is
            // caught first and rethrown as is; otherwise the next clause would wrap it and callers
            // could not tell a permanently invalidated key from other failures.
            throw e;
        } catch (IllegalBlockSizeException | BadPaddingException | UnrecoverableEntryException |
                NoSuchAlgorithmException | KeyStoreException |  NoSuchPaddingException |
                InvalidKeyException  e) {

            // The caught exception is neither logged nor attached as cause; only the enum text
            // survives.
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_DECRYTION_FAILED.getValue());
        }
    }

    /**
     *
     * Encrypt cleartext message using the public key stored under the alias.
     * @param clearText
     * @return

     */
    public SecureBinary asymmetricEncryption(SecureBinary clearText,
                                             CipherInfo cipherInfo, KeyData keyData) throws KeyDataException {

        // Both inputs must validate: cipherInfo needs the alias already in the keystore, and
        // keyData supplies the OAEP digest used below.
        if (clearText == null || !isValidAsymmetricCipherInfo(cipherInfo) ||
                !isValidAsymmetricKeyData(keyData)) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_ENCRYPTION_PARAM_ERROR.getValue());
        }

        try {
            // load signing/encryption public key
            Certificate certificate = keyStore.getCertificate(cipherInfo.getAlias());
            PublicKey publicKey =  certificate.getPublicKey();
            // The log line records the constant name, while the thrown exception carries the
            // readable getValue text.
            if (publicKey == null) {
                SentryLogcatAdapter.e(logTag, KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.toString());
                throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.getValue());
            }

            Cipher cipher = Cipher.getInstance(cipherInfo.getEncryptDecryptAlgorithm());
            // OAEP uses keyData's digest (SHA-256 or SHA-512) as its main hash, MGF1 with SHA-1
            // for mask generation and the default empty label; decryption must use these same
            // three settings.
            cipher.init(Cipher.ENCRYPT_MODE,
                    publicKey, new OAEPParameterSpec(keyData.getDigest(),
                            KeySchema.MGF_PARAM, MGF1ParameterSpec.SHA1,
                            PSource.PSpecified.DEFAULT));

            // RSA-OAEP limits the input to the key length in bytes minus twice the digest length
            // minus 2; with a 2048-bit key and SHA-256 that is 256 - 64 - 2 = 190 bytes, and
            // longer input cannot be encrypted in one call.
            return new SecureBinary(cipher.doFinal(clearText.getData()));

        } catch ( KeyStoreException |  NoSuchPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException |  InvalidKeyException |
                BadPaddingException | IllegalBlockSizeException  e) {

            SentryLogcatAdapter.e(logTag, e.getMessage());
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_ENCRYTION_FAILED.getValue());
        }
    }

    /**
     *
     * Encrypt cleartext message using the given X.509 encoded RSA public key.
     * @param clearText
     * @return

     */
    public SecureBinary asymmetricEncryptionWithPublicKey(SecureBinary clearText, byte[] publicKey,
                                                          CipherInfo cipherInfo, KeyData keyData) throws KeyDataException {

        // The cipherInfo check still requires its alias to exist in this keystore, although the
        // key used comes from the publicKey bytes; a null publicKey array throws
        // NullPointerException from X509EncodedKeySpec.
        if (clearText == null || !isValidAsymmetricCipherInfo(cipherInfo) ||
                !isValidAsymmetricKeyData(keyData)) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_ENCRYPTION_PARAM_ERROR.getValue());
        }

        try {
            // The bytes must be an X.509 SubjectPublicKeyInfo encoding, the form getPublicKey
            // returns; they are parsed by the default RSA KeyFactory, not by the keystore
            // provider.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKeyObj = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
            if (publicKeyObj == null) {
                SentryLogcatAdapter.e(logTag, KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.toString());
                throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEYENTRY_ERROR.getValue());
            }

            Cipher cipher = Cipher.getInstance(cipherInfo.getEncryptDecryptAlgorithm());
            // Unlike asymmetricEncryption, MGF1 here uses SHA-512, so a matching decryption needs
            // MGF1-SHA512 together with keyData's digest.
            cipher.init(Cipher.ENCRYPT_MODE,
                    publicKeyObj, new OAEPParameterSpec(keyData.getDigest(),
                            KeySchema.MGF_PARAM, MGF1ParameterSpec.SHA512,
                            PSource.PSpecified.DEFAULT));

            return new SecureBinary(cipher.doFinal(clearText.getData()));

        } catch ( NoSuchPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException |
                BadPaddingException | IllegalBlockSizeException  e) {

            // Both catch branches only report the error and fall through to the throw after the
            // try, so each caught failure, including a malformed key encoding
            // (InvalidKeySpecException, printed as a stack trace rather than sent to Sentry), ends
            // as ASYMMETRIC_ENCRYTION_FAILED.
            SentryLogcatAdapter.e(logTag, e.getMessage());
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_ENCRYTION_FAILED.getValue());
    }

    /**
     * Delete the alias from keystore.
     * Important function. This will delete the key specified by alias and can lead to irreversible loss of resources
     * @param alias
     * @return
     */
    public boolean deleteKey(String alias) {
        // A null or blank alias returns false without touching the keystore.
        if (alias == null || alias.trim().isEmpty()) {
            return false;
        }

        try {
            keyStore.deleteEntry(alias);
            // true means only that deleteEntry threw nothing.
            return true;
        } catch (KeyStoreException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
        }

        return false;
    }

    /**
     * Generate public private key pair. The key pair is generated using KeyGenParameterSpec
     * with the given key length that would be used for encryption/decryption
     * @param keyData
     * @throws KeyDataException
     */
    public void generateAsymmetricKeyPair(KeyData keyData) throws KeyDataException {

        // Parameters are checked before the alias, so bad KeyData is reported as
        // ASYMMETRIC_KEYDATA_ERROR even when the alias already exists.
        if (!isValidAsymmetricKeyData(keyData)) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_KEYDATA_ERROR.getValue());
        }

        // Refuses an alias that already holds a key, so this call never generates over an existing
        // key of either kind.
        if (isKeyExist(keyData.getAlias())) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_KEY_EXISTS.getValue());
        }

        try {
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
            // Generation errors are logged and rethrown below as KeyDataException.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyData.getKeyGenerationAlgorithm(), keyData.getKeyStoreProvider());
            // The pair is limited to encrypt and decrypt, with padding, size and digest taken from
            // keyData; no user authentication is set.
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(keyData.getAlias(),
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(keyData.getEncryptionPadding())
                    .setKeySize(keyData.getKeySize())
                    .setDigests(keyData.getDigest())
                    .build());

            // The returned KeyPair is discarded: the keystore keeps the pair under the alias, and
            // its public key is read later through getPublicKey or the alias's certificate.
            keyPairGenerator.generateKeyPair();
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));

        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
            // Rethrows with the underlying message, not a KeyDataExceptionType text.
            throw new KeyDataException(e.getMessage());
        }
    }


    /**
     * Generate public private key pair that may require user authentication. The key pair is
     * generated using KeyGenParameterSpec with the given key length that would be used for
     * encryption/decryption
     * @param keyData
     * @throws KeyDataException
     */
    public void generateAsymmetricKeyPairWithAuth(KeyData keyData) throws KeyDataException {

        if (!isValidAsymmetricKeyData(keyData)) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_KEYDATA_ERROR.getValue());
        }

        if (isKeyExist(keyData.getAlias())) {
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_KEY_EXISTS.getValue());
        }

        try {
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyData.getKeyGenerationAlgorithm(),
                    keyData.getKeyStoreProvider());

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyData.getAlias(),
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

            builder.setEncryptionPaddings(keyData.getEncryptionPadding());
            builder.setKeySize(keyData.getKeySize());
            builder.setDigests(keyData.getDigest());
            // When true, the key can be used only after the user authenticates; no validity
            // duration is set here.
            builder.setUserAuthenticationRequired(keyData.getIsUserAuthNeeded());
            // Keeps the key valid when new biometrics are enrolled instead of invalidating it.
            builder.setInvalidatedByBiometricEnrollment(false);

            keyPairGenerator.initialize(builder.build());

            keyPairGenerator.generateKeyPair();
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
            throw new KeyDataException(e.getMessage());
        }
    }

    /**
     * Generate Symmetric key. The AES key is generated using KeyGenParameterSpec
     * with the given key length that would be used for encryption/decryption
     * @param keyData
     * @throws KeyDataException
     */
    public void generateSymmetricKey(KeyData keyData) throws KeyDataException {

        if (!isValidSymmetricKeyData(keyData)) {
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_KEYDATA_ERROR.getValue());
        }

        if (isKeyExist(keyData.getAlias())) {
            // Refuses an alias that already holds any key.
            throw new KeyDataException(KeyDataExceptionType.ASYMMETRIC_KEY_EXISTS.getValue());
        }

        try {
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
            // The algorithm is fixed to AES, which agrees with keyData because
            // isValidSymmetricKeyData already required it.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyData.getKeyStoreProvider());
            // Block mode is limited to GCM and padding to none, so the key only works with
            // AES/GCM/NoPadding, the transformation the symmetric cipher-info check demands;
            // randomized encryption stays at its default, which is why symmetricEncryption lets
            // the cipher choose the IV.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyData.getAlias(), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(keyData.getKeySize())
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .build());

            keyGenerator.generateKey();
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            // Generation errors are only logged: the method returns normally, so isKeyExist is the
            // way to confirm a key was created.
            SentryLogcatAdapter.e(logTag, e.getMessage());
        }
    }

    /**
     * Get public key from alias.
     * @param alias
     * @return public key in binary format
     * @throws KeyDataException
     */
    public SecureBinary getPublicKey(String alias) throws KeyDataException {

        // A null or blank alias fails at once with PUBLIC_KEY_ERROR.
        if (alias == null || alias.trim().isEmpty()) {
            throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEY_ERROR.getValue());
        }

        try {
            // An unknown alias yields a null certificate, reported as KeyDataException.
            Certificate cert = keyStore.getCertificate(alias);
            if (cert == null) {
                throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEY_ERROR.getValue());
            }
            PublicKey publicKey = cert.getPublicKey();
            // getEncoded gives the X.509 SubjectPublicKeyInfo bytes that
            // asymmetricEncryptionWithPublicKey accepts.
            return new SecureBinary(publicKey.getEncoded());
        } catch (KeyStoreException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
            throw new KeyDataException(KeyDataExceptionType.PUBLIC_KEY_ERROR.getValue());
        }
    }

    /**
     * Get Symmetric key from alias.
     * @param alias
     * @return secret key in binary format
     * @throws KeyDataException
     */
    public byte[] getSymmetricKey(String alias) throws KeyDataException {

        try {
            // There is no blank-alias check here, so a null alias reaches KeyStore.getEntry, which
            // throws NullPointerException; an alias holding an RSA pair fails the cast with
            // ClassCastException.
            KeyStore.SecretKeyEntry secretKeyEntry =  (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);

            if (secretKeyEntry == null || secretKeyEntry.getSecretKey() == null) {
                // Not in the catch list, so it reaches the caller as thrown.
                throw new KeyDataException(KeyDataExceptionType.SECRET_KEYENTRY_ERROR.getValue());
            }

            SecretKey secretKey = secretKeyEntry.getSecretKey();
            byte[] secretKeyInBytes = secretKey.getEncoded();
            return secretKeyInBytes;
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            // Logged at verbose level through Log, not Sentry, before the generic
            // SECRET_KEYENTRY_ERROR is thrown.
            Log.v(logTag, "Exception: " + e.getMessage());
            throw new KeyDataException(KeyDataExceptionType.SECRET_KEYENTRY_ERROR.getValue());
        }
    }

    /**
     * Check if the given alias exist in keystore or not.
     * @param alias
     * @return
     */
    public boolean isKeyExist(String alias) {

        // Null or blank aliases count as absent; the cipher-info checks and the generators rely on
        // this.
        if (alias == null || alias.trim().isEmpty()) {
            return false;
        }

        try {
            // check if key exists in the keystore
            if (keyStore.getKey(alias, null) != null) {
                return true;
            }
        } catch (KeyStoreException | NoSuchAlgorithmException |
                UnrecoverableKeyException e) {
            // Keystore errors are logged and treated as the key not existing.
            SentryLogcatAdapter.e(logTag, e.getMessage());
        }

        return false;
    }

    /**
     * Return true when key backed by secure hardware on this particular device.
     * @return
     */
    public boolean isSecureHardwarePresent() throws KeyDataException {

        try {
            // Uses the provider name directly rather than the keyStore field; any key the app
            // keeps under KeySchema.ANDROID_KEY_ALIAS is deleted in the finally block, so that
            // alias must not hold real keys.
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
            //Create a test symmetric key and store in AndroidKeyStore
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KeySchema.ANDROID_KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KeySchema.ANDROID_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());

            SecretKey key = keyGenerator.generateKey();

            //Get KeyInfo and check if it is backed by secure hardware
            KeyInfo keyInfo = (KeyInfo)SecretKeyFactory.getInstance(key.getAlgorithm(), KeySchema.ANDROID_KEY_STORE)
                    .getKeySpec(key, KeyInfo.class);
            // false means the probe key was created outside secure hardware.
            return keyInfo.isInsideSecureHardware();

        }  catch (InvalidKeySpecException | NoSuchProviderException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | ProviderException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
        } finally {
            // finally runs on both the return and the exception path, so the probe key is removed
            // either way; deleteKey goes through the keyStore field, which holds the same
            // provider.
            this.deleteKey(KeySchema.ANDROID_KEY_ALIAS);
            Log.d(logTag + KeySchema.TIMER, String.valueOf(System.currentTimeMillis()));
        }

        // Reached only after one of the caught exceptions, so a probe that cannot run never
        // returns false.
        throw new KeyDataException(KeyDataExceptionType.SECURE_HARDWARE_EXCEPTION.getValue());
    }

    /**
     * Decrypt encrypted message using KeyStore
     *
     * @param cipherText
     * @return
     */
    public SecureBinary symmetricDecryption(SecureBinary cipherText, byte[] iv,
                                            CipherInfo cipherInfo) throws KeyDataException {

        // The IV must be the one symmetricEncryption stored in CipherResult; the cipher-info check
        // requires the alias to exist.
        if (cipherText == null || iv == null || !isValidSymmetricCipherInfo(cipherInfo)) {
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_DECRYPTION_PARAM_ERROR.getValue());
        }

        try {
            KeyStore.SecretKeyEntry secretKeyEntry =  (KeyStore.SecretKeyEntry) keyStore.getEntry(cipherInfo.getAlias(), null);

            // Thrown inside the try but absent from the catch list, so it propagates unchanged.
            if (secretKeyEntry == null || secretKeyEntry.getSecretKey() == null) {
                throw new KeyDataException(KeyDataExceptionType.SECRET_KEYENTRY_ERROR.getValue());
            }

            // The tag length is KeySchema.AUTHETICATION_TAG, 128 bits, and must equal the tag
            // length used when encrypting.
            AlgorithmParameterSpec spec = new GCMParameterSpec(KeySchema.AUTHETICATION_TAG, iv);

            // Get Cipher Instance
            Cipher cipher = Cipher.getInstance(cipherInfo.getEncryptDecryptAlgorithm());

            // Initialize Cipher for DECRYPT_MODE
            cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.getSecretKey(), spec);

            // Do the decryption.
            return new SecureBinary(cipher.doFinal(cipherText.getData()));

        } catch (NoSuchPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException |
                IllegalBlockSizeException | UnrecoverableEntryException | KeyStoreException e) {

            // A wrong key, wrong IV or altered ciphertext fails GCM tag verification in doFinal
            // with AEADBadTagException, a BadPaddingException subclass, and ends here as
            // SYMMETRIC_DECRYTION_FAILED.
            SentryLogcatAdapter.e(logTag, e.getMessage());
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_DECRYTION_FAILED.getValue());
        }
    }

    /**
     *
     * Encrypt cleartext message using KeyStore
     * @param cleartext
     * @return

     */
    public CipherResult symmetricEncryption(SecureBinary cleartext, CipherInfo cipherInfo) throws KeyDataException {

        if (cleartext == null || !isValidSymmetricCipherInfo(cipherInfo)) {
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_ENCRYPTION_PARAM_ERROR.getValue());
        }

        try {
            CipherResult cipherResult = new CipherResult();

            // Get Cipher Instance
            Cipher cipher = Cipher.getInstance(cipherInfo.getEncryptDecryptAlgorithm());

            // An alias holding an RSA pair fails this cast with ClassCastException, which is not
            // caught.
            KeyStore.SecretKeyEntry secretKeyEntry =  (KeyStore.SecretKeyEntry) keyStore
                    .getEntry(cipherInfo.getAlias(), null);

            if (secretKeyEntry == null) {
                throw new KeyDataException(KeyDataExceptionType.SECRET_KEYENTRY_ERROR.getValue());
            }

            // No IV is supplied: a keystore key requires randomized encryption by default, so the
            // cipher generates a fresh IV on each init.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.getSecretKey());

            // getIV is valid only after init; the IV is stored beside the ciphertext because
            // decryption cannot succeed without it.
            cipherResult.setIV(new SecureBinary(cipher.getIV()));
            // GCM output is the ciphertext followed by the authentication tag; with a 128-bit tag,
            // a 10-byte cleartext gives 26 bytes.
            cipherResult.setEncryptedData(new SecureBinary(cipher.doFinal(cleartext.getData()))); // Do the encryption.

            return cipherResult;

        } catch ( KeyStoreException | NoSuchPaddingException |
                NoSuchAlgorithmException | InvalidKeyException | BadPaddingException |
                IllegalBlockSizeException | UnrecoverableEntryException e) {

            SentryLogcatAdapter.e(logTag, e.getMessage());
            throw new KeyDataException(KeyDataExceptionType.SYMMETRIC_ENCRYTION_FAILED.getValue());
        }
    }

    public KeyManager(String keyStoreProvider) throws KeyDataException {

        // Only the exact name KeySchema.ANDROID_KEY_STORE is accepted; any other value, including
        // null, throws KEYSTORE_ERROR.
        if (!KeySchema.ANDROID_KEY_STORE.equals(keyStoreProvider)) {
            SentryLogcatAdapter.e(logTag, KeyDataExceptionType.KEYSTORE_ERROR.toString());
            throw new KeyDataException(KeyDataExceptionType.KEYSTORE_ERROR.getValue());
        }

        try {
            keyStore = KeyStore.getInstance(keyStoreProvider);
            // load(null) must run before any other KeyStore call, which would otherwise throw
            // KeyStoreException for an uninitialized keystore; the Android keystore takes no input
            // stream.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            SentryLogcatAdapter.e(logTag, e.getMessage());
            // Load failures are rethrown with the underlying message rather than a
            // KeyDataExceptionType text.
            throw new KeyDataException(e.getMessage());
        }
    }
}
