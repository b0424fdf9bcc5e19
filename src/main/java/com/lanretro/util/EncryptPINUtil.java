/*
 * Encrypts and decrypts a PIN string with an AES key held in the Android keystore, and reports
 * whether fingerprint hardware and enrolled fingerprints exist. createNewKeys must run for an
 * alias before encryptString or decryptString can use it. encryptString lets the cipher choose a
 * fresh IV and stores it under an account-derived key, while the ciphertext is stored under the
 * alias, both through ConfigurationManager. decryptString reads the IV back from that same account
 * key, so it succeeds only while the stored IV belongs to the ciphertext being decrypted.
 */
package com.lanretro.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptPINUtil {

    public static final String TAG = "StoreStringKeystore";
    /**
     * Stays null if loading the keystore failed in the constructor.
     */
    private KeyStore keyStore;
    private FingerprintManager fingerprintManager;

    /**
     * A null context leaves fingerprintManager null, which makes both fingerprint checks return
     * false. Keystore load failures are only logged.
     */
    public EncryptPINUtil(Context context) {
        try {
            if (null != context) {
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }

            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
        } catch (KeyStoreException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        } catch (CertificateException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing when the alias already exists, so repeated calls keep the same key. Otherwise
     * it generates a 256-bit AES key limited to CBC with PKCS#7 padding, for both encrypting and
     * decrypting. Errors are only logged, so callers get no signal that the key is missing.
     */
    @SuppressLint("NewApi")
    public void createNewKeys(String keyName) {
        try {
            if (keyStore.containsAlias(keyName)) {
                return;
            }
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(256)
                    .build();
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        }
    }

    /**
     * Reverses encryptString by Base64-decoding the stored IV and the ciphertext, running them
     * through AES/CBC/PKCS7 with the aliased key, and reading the plaintext as UTF-8. Any failure,
     * such as a missing key or a mismatched IV, is logged, passed to ErrorCodeHandler.setErrorPing
     * and turned into null.
     */
    public String decryptString(String keyAlias, String string) {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);
            final Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            String ivs = ConfigurationManager.getInstance().getEncryptionIV(IdscUtils.getPrefKeyUsingNaAccount()+"_IV");
            IvParameterSpec ivspec = new IvParameterSpec(Base64.decode(ivs, Base64.DEFAULT));
            cipher.init(Cipher.DECRYPT_MODE, key, ivspec);

            byte[] encryptedData = Base64.decode(string, Base64.DEFAULT);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encryptedData), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Bytes are gathered one at a time into a list and then copied to an array. The
            // padding is stripped when the stream reaches the end of its input.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
            ErrorCodeHandler.setErrorPing(this.getClass().getName(), "Fingerprint", "decryptString",0, e);
            return null;
        }
    }

    public void deleteKey(String keyName) {
        try {
            keyStore.deleteEntry(keyName);
        } catch (KeyStoreException e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        }
    }

    /**
     * The result is written to ConfigurationManager rather than returned, and failures are only
     * logged.
     */
    public void encryptString(String initialText, String keyAlias) {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);
            Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Initialising without an IV makes the cipher generate a random one. getIV exposes it,
            // and saving it is what lets decryptString rebuild the same cipher.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            String ivs = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            ConfigurationManager.getInstance().setEncryptionIV(ivs, IdscUtils.getPrefKeyUsingNaAccount()+"_IV");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(initialText.getBytes("UTF-8"));
            // close() writes the final padded block, so outputStream must be read only afterwards.
            // A 4-byte PIN, for example, produces its single 16-byte block only at close.
            cipherOutputStream.close();

            String encryptString = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            ConfigurationManager.getInstance().setEncryptedPIN(encryptString, keyAlias);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, e.getMessage());
        }
    }

    /**
     * fingerprintAvailable and fingerprintEnrolled both return false when no FingerprintManager
     * was obtained.
     */
    @SuppressLint("NewApi")
    public boolean fingerprintAvailable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean fingerprintEnrolled() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }
}
