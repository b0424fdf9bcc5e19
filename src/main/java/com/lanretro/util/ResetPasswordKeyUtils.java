package com.lanretro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.ping.PingImplement;
import com.lanretro.secureenclave.CipherInfo;
import com.lanretro.secureenclave.KeyData;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Static helper; init() must be called before any method that broadcasts or deletes preferences,
 * because they use the stored context.
 */
public class ResetPasswordKeyUtils {
    private static Context context;

    private static final String logTag = ResetPasswordKeyUtils.class.getName();

    /**
     * Creates broadcast with the exception message and exception type
     *
     * @param method the broadcast action
     * @param methodAction the broadcast message type
     * @param message the exception message
     */
    private static void broadcastStatus(String method, String methodAction, String message) {
        IdscUtils.sendBroadCast(context, method, methodAction, message);
    }

    /**
     * Build params for the keydata
     *
     * @param keyAlias the keystore alias
     * @return the key data for the alias
     */
    private static KeyData buildKeyData(String keyAlias) {
        KeyData keyData = new KeyData();
        keyData.setAlias(keyAlias);
        // User auth is off, so the 60-second validity window has no effect on use of this key.
        keyData.setAuthValidityDurationInSeconds(60);
        keyData.setDigest("SHA-256");
        keyData.setKeyStoreProvider("AndroidKeyStore");
        keyData.setKeyGenerationAlgorithm("RSA");
        keyData.setEncryptionPadding("OAEPPadding");
        keyData.setIsUserAuthNeeded(false);
        keyData.setKeySize(2048);
        return keyData;
    }

    /**
     * Build the cipher info
     *
     * @param keyAlias the keystore alias
     * @return the cipher info for the alias
     */
    private static CipherInfo buildCipherInfo(String keyAlias) {
        CipherInfo cipherInfo = new CipherInfo();
        cipherInfo.setAlias(keyAlias);
        cipherInfo.setKeyStoreProvider("AndroidKeyStore");
        // Must match the OAEP SHA-256 parameters in buildKeyData, or decryption of stored values
        // fails.
        cipherInfo.setEncryptDecryptAlgorithm("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        return cipherInfo;
    }

    /**
     * Description: Decrypt PasswordKeys with private key
     *
     * @param keyAlias the keystore alias
     * @param preferenceKey the preference key holding the encrypted keys
     * @return the decrypted keys
     * @throws KeyDataException
     */
    @SuppressLint("NewApi")
    public static byte[] decryptAndFetchKeys(String keyAlias, String preferenceKey, String fileName) throws KeyDataException {
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            // Must use the same Base64 flags as encryptAndStoreKeys.
            byte[] storedValue = Base64.decode(Utils.getPreference(preferenceKey, fileName), Base64.URL_SAFE | Base64.NO_WRAP);
            SecureBinary decryptedKeys = keyManager.asymmetricDecryption(new SecureBinary(storedValue), buildCipherInfo(keyAlias));
            return decryptedKeys.getData();
        }  catch (KeyPermanentlyInvalidatedException keyPermanentlyInvalidatedException) {
            SecureLogger2.log(Level.SEVERE, logTag, "decryptAndFetchKeys", keyPermanentlyInvalidatedException.getMessage());
            // An invalidated key cannot be recovered, so the key pair and its preference file are
            // wiped before reporting the failure.
            deleteVaultKeysOnKeystore(fileName, keyAlias);
            broadcastStatus("com.lanretro.idsafe.vault.KeyStore.message", "com.lanretro.idsafe.vault.StoreKeys.fetch.message", keyPermanentlyInvalidatedException.getMessage());
            String error = keyPermanentlyInvalidatedException.getMessage() + Arrays.toString(keyPermanentlyInvalidatedException.getStackTrace());
            PingImplement.getInstance().sendInstantErrorPing(ResetPasswordKeyUtils.class.getSimpleName(), "decryptAndFetchKeys", error);
            throw new KeyDataException("Key permanently invalidated");
        }catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in decryption", e.getMessage());
            broadcastStatus("com.lanretro.idsafe.vault.KeyStore.message", "com.lanretro.idsafe.vault.StoreKeys.decrypt.message", e.getMessage());
            throw new KeyDataException("Error in decryption");
        }
    }

    /**
     * @description this will decrypt the PIN and send back the original PIN
     * @note this will not send exception for any Error. This will send NULL when there is any failure
     */
    public static String decryptPIN(String alias, String encPIN) {
        final String METHOD = "decryptPIN";
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The key is looked up without a password; a missing alias yields null and cipher init
            // then fails with InvalidKeyException, returning null.
            SecretKey key = (SecretKey) keyStore.getKey(alias, null);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The IV is stored per account, keyed by the account preference key plus "_IV".
            String IV = ConfigurationManager.getInstance().getEncryptionIV(IdscUtils.getPrefKeyUsingNaAccount() + "_IV");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(IV, Base64.DEFAULT)));

            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encPIN, Base64.DEFAULT)), cipher);
            ArrayList<Byte> values = new ArrayList<Byte>();
            int nextByte;
            // Reads the stream byte by byte until end; a padding error at the end surfaces as
            // IOException and yields null.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | UnrecoverableKeyException e) {
            SentryLogcatAdapter.e(METHOD, e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the deprecated keystore aliases and their preference files for the current
     * NaGuid, if they still exist.
     */
    public static void deleteDepricatedAliasIfExist() {
        // Two older alias and preference-file pairs are removed only when both the key and all
        // three stored keys are present.
        if (doesVaultKeysExistOnKeystore("com.lanretro.idsafe.data." + IdscPreference.getNaGuid(), "com.lanretro.idsafe.PasswordKey.npw." + IdscPreference.getNaGuid())) {
            deleteVaultKeysOnKeystore("com.lanretro.idsafe.data." + IdscPreference.getNaGuid(), "com.lanretro.idsafe.PasswordKey.npw." + IdscPreference.getNaGuid());
        }

        if(doesVaultKeysExistOnKeystore("com.lanretro.idsafe.data.npw." + IdscPreference.getNaGuid(), "com.lanretro.idsafe.Password.npw." + IdscPreference.getNaGuid())) {
            deleteVaultKeysOnKeystore("com.lanretro.idsafe.data.npw." + IdscPreference.getNaGuid(), "com.lanretro.idsafe.Password.npw." + IdscPreference.getNaGuid());
        }
    }

    /**
     * Description: Delete PasswordKeys on keystore will delete the keyPair
     * and preference which has the encrypted PasswordKeys
     *
     * @param fileName the preference file holding the encrypted keys
     * @param keyAlias the keystore alias
     */
    public static void deleteVaultKeysOnKeystore(String fileName, String keyAlias) {
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            if (keyManager.isKeyExist(keyAlias)) {
                keyManager.deleteKey(keyAlias);
            }
            // The whole preference file is cleared, not just one key, even when no keystore key
            // existed.
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            // Ping that the vault keys were deleted, with the current stack trace
            try {
                // Throwing and catching here only captures the current call stack for the ping.
                throw new RuntimeException("DeleteVaultKeysOnKeystore");
            } catch (RuntimeException runTimeException) {
                String error = runTimeException.getMessage() + Arrays.toString(runTimeException.getStackTrace());
                PingImplement.getInstance().sendInstantErrorPing(ResetPasswordKeyUtils.class.getSimpleName(), "DeleteVaultKeysOnKeystore", error);
            }


        } catch (Exception e) {
            SecureLogger2.log(Level.SEVERE, logTag, "deleteVaultKeysOnKeystore", e.getMessage());
        }
    }

    /**
     * This checks the validity of the key stored in the system
     *
     * @param fileName the preference file holding the encrypted keys
     * @param keyAlias the keystore alias
     * @return true if key exist, false if not
     */
    public static boolean doesVaultKeysExistOnKeystore(String fileName, String keyAlias) {
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            // All three preference entries must be non-empty as well as the keystore alias
            // existing; any exception counts as absent.
            return keyManager.isKeyExist(keyAlias)
                    && !Utils.getPreference("challengeKey", fileName).isEmpty()
                    && !Utils.getPreference("encryptionKey", fileName).isEmpty()
                    && !Utils.getPreference("obfuscationKey", fileName).isEmpty();
        } catch (Exception e) {
            SecureLogger2.log(Level.SEVERE, logTag, "doesVaultKeysExistOnKeystore", e.getMessage());
            return false;
        }
    }

    /**
     * Description: Encrypting keys and store in preference using public key
     *
     * @param keysBytes the keys to encrypt
     * @param keyAlias the keystore alias
     * @param preferenceKey the preference key to store the encrypted keys under
     * @param fileName the preference file
     * @return true if the keys were stored, false otherwise
     */
    public static boolean encryptAndStoreKeys(byte[] keysBytes, String keyAlias, String preferenceKey, String fileName) {
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            // Without secure hardware nothing is stored and false is returned.
            if (!keyManager.isSecureHardwarePresent()) {
                return false;
            }

            // An existing key pair is reused, so keys stored earlier under this alias stay
            // decryptable.
            if (!keyManager.isKeyExist(keyAlias)) {
                keyManager.generateAsymmetricKeyPairWithAuth(buildKeyData(keyAlias));
            }

            SecureBinary encryptedKeys = keyManager.asymmetricEncryption(new SecureBinary(keysBytes), buildCipherInfo(keyAlias), buildKeyData(keyAlias));
            Utils.setPreference(preferenceKey, Base64.encodeToString(encryptedKeys.getData(), Base64.URL_SAFE | Base64.NO_WRAP), fileName);
            return true;
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in encryption", e.getMessage());
            broadcastStatus("com.lanretro.idsafe.vault.KeyStore.message", "com.lanretro.idsafe.vault.StoreKeys.message", e.getMessage());
            return false;
        }
    }

    /**
     * @return the version 3 Reset Vault alias name.
     */
    public static String getResetVaultAliasName() {
        return "com.lanretro.idsafe.Password.npw.v3." + IdscPreference.getNaGuid();
    }

    /**
     * @return the version 3 Reset Vault preference name.
     */
    public static String getResetVaultPreferenceName() {
        return "com.lanretro.idsafe.data.npw.v3." + IdscPreference.getNaGuid();
    }

    public static void init(Context context) {
        // Keeps the application context to avoid holding an Activity.
        ResetPasswordKeyUtils.context = context.getApplicationContext();
    }
}
