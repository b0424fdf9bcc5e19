/*
 * Static helpers that protect small secrets with an RSA key pair held in the Android keystore,
 * keeping the encrypted result Base64-encoded in a named shared preferences file.
 * encryptAndStoreKeys creates the key pair on first use and writes one preference entry.
 * decryptAndFetchKeys reads that entry back and decrypts it, and when the key is permanently
 * invalidated it wipes both the key and the preference file through deleteVaultKeysOnKeystore. The
 * seamless-login getters build an alias and a preference name by appending the current NaGuid, so
 * each NaGuid gets its own key and file. The remaining helpers check API level, secure hardware,
 * network and roaming state, and show toasts.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.secureenclave.CipherInfo;
import com.lanretro.secureenclave.KeyData;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.logging.Level;

public class VaultSDKUtils {
    private static final String logTag = "VaultSDKUtils";

    /**
     * Key spec for generation is 2048-bit RSA with OAEP padding and SHA-256 and no user
     * authentication. The padding and digest line up with the transformation in buildCipherInfo.
     */
    private static KeyData buildDefaultKeyData(String alias) {
        KeyData keyData = new KeyData();
        keyData.setAlias(alias);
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
     * The same transformation is used to encrypt and to decrypt. With a 2048-bit key and SHA-256
     * OAEP, one block holds at most 256 - 2*32 - 2 = 190 bytes of plaintext.
     */
    private static CipherInfo buildCipherInfo(String alias) {
        CipherInfo cipherInfo = new CipherInfo();
        cipherInfo.setAlias(alias);
        cipherInfo.setKeyStoreProvider("AndroidKeyStore");
        cipherInfo.setEncryptDecryptAlgorithm("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        return cipherInfo;
    }

    /**
     * The lint suppression covers KeyPermanentlyInvalidatedException, which exists only from API
     * 23.
     */
    @SuppressLint("NewApi")
    public static byte[] decryptAndFetchKeys(String alias, String key, String prefName, Context context) throws KeyDataException {
        SecureBinary decryptedData;
        try {
            KeyManager keyManager = new KeyManager("AndroidKeyStore");
            // These Base64 flags match the ones used in encryptAndStoreKeys, so the stored
            // ciphertext decodes back to the same bytes.
            byte[] encryptedKey = Base64.decode(Utils.getPreference(key, prefName), Base64.URL_SAFE | Base64.NO_WRAP);
            SecureBinary secureBinary = new SecureBinary(encryptedKey);
            CipherInfo cipherInfo = buildCipherInfo(alias);
            decryptedData = keyManager.asymmetricDecryption(secureBinary, cipherInfo);
            return decryptedData.getData();
        } catch (KeyPermanentlyInvalidatedException e) {
            SecureLogger2.log(Level.SEVERE, logTag, "decryptAndFetchKeys", e.getMessage());
            VaultSDKUtils.deleteVaultKeysOnKeystore(prefName, alias, context);
            throw new KeyDataException("Key permanently invalidated");
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in decryption", e.getMessage());
            throw new KeyDataException("Error in decryption");
        }
    }

    public static void deleteVaultKeysOnKeystore(String prefName, String alias, Context context) {
        try {
            KeyManager keyStoreManager = new KeyManager("AndroidKeyStore");
            if (keyStoreManager.isKeyExist(alias)) {
                keyStoreManager.deleteKey(alias);
            }
            // editor.clear() removes every entry in this preference file, not only the encrypted
            // key, and apply() writes asynchronously.
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            SecureLogger2.log(Level.SEVERE, logTag, "deleteVaultKeysOnKeystore", e.getMessage());
        }
    }

    public static boolean doesVaultKeysExistOnKeystore(String prefName, String alias) {
        try {
            KeyManager keyStoreManager = new KeyManager("AndroidKeyStore");
            // True only when the key pair exists and all three named entries are non-empty; any
            // exception gives false.
            return keyStoreManager.isKeyExist(alias) && !Utils.getPreference("challengeKey", prefName).
                    isEmpty() && !Utils.getPreference("encryptionKey", prefName).isEmpty() &&
                    !Utils.getPreference("obfuscationKey", prefName).isEmpty();
        } catch (Exception e) {
            SecureLogger2.log(Level.SEVERE, logTag, "doesVaultKeysExistOnKeystore", e.getMessage());
            return false;
        }
    }

    public static boolean encryptAndStoreKeys(byte[] inputData, String alias, String key, String prefName) {

        try {
            KeyManager keyStoreManager = new KeyManager("AndroidKeyStore");
            // Without secure hardware nothing is generated or stored, and false is returned.
            if (!keyStoreManager.isSecureHardwarePresent()) {
                return false;
            }
            // The pair is generated once per alias and reused afterwards. A fresh KeyData is still
            // passed to the encryption call below.
            if (!keyStoreManager.isKeyExist(alias)) {
                KeyData keyData = buildDefaultKeyData(alias);
                keyStoreManager.generateAsymmetricKeyPairWithAuth(keyData);
            }
            SecureBinary clearTextData = new SecureBinary(inputData);
            CipherInfo cipherInfo = buildCipherInfo(alias);
            KeyData keyData = buildDefaultKeyData(alias);
            SecureBinary encryptedText = keyStoreManager.asymmetricEncryption(clearTextData, cipherInfo, keyData);
            // The ciphertext is stored as URL-safe Base64 without line breaks, which is the form
            // decryptAndFetchKeys decodes.
            Utils.setPreference(key, Base64.encodeToString(encryptedText.getData(), Base64.URL_SAFE | Base64.NO_WRAP), prefName);
            return true;
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("Error in encryption", e.getMessage());
            return false;
        }
    }

    /**
     * Appending the NaGuid gives each value its own keystore alias, and the preference name below
     * follows the same rule.
     */
    public static String getSeamlessLoginAliasName() {
        return "com.lanretro.mobile.idasfe.vaultsdk.seamless.alias" + IdscPreference.getNaGuid();
    }

    public static String getSeamlessLoginPreferenceName() {
        return "com.lanretro.mobile.idsafe.vaultsdk.seamless.pref" + IdscPreference.getNaGuid();
    }

    public static boolean isMarshMallowAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNetworkAvailable(Context context, boolean isRoamingBlock) {
        ConnectivityManager cmClient = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmClient == null) {
            return false;
        } else {
            try {
                NetworkInfo networkInfo = cmClient.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return false;
                }
                // A non-WiFi link is refused only when roaming is blocked and the device is
                // roaming. For example, mobile data while roaming with isRoamingBlock true returns
                // false, while WiFi during roaming still goes on to the connected check.
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                        isRoamingBlock && isRoaming(context)) {
                    return false;
                }
                return networkInfo.isConnected();
            } catch (Exception e) {
                SentryLogcatAdapter.e(logTag, "Exception while checking for internet connection" + e.getMessage());
            }
        }
        return false;
    }

    public static boolean isRoaming(Context context) {
        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including one from a null TelephonyManager, is treated as not
            // roaming.
            return teleMgr.isNetworkRoaming();
        } catch (Exception e) {
            // treated as not roaming
        }
        return false;
    }

    public static boolean isSecureHardwarePresent() {
        // Below API 23 the keystore is not queried at all.
        if (!isMarshMallowAndAbove()) {
            return false;
        } else {
            try {
                KeyManager keyStoreManager = new KeyManager("AndroidKeyStore");
                return keyStoreManager.isSecureHardwarePresent();
            } catch (KeyDataException e) {
                SentryLogcatAdapter.e(logTag, "Exception: " + e.getMessage());
                return false;
            }
        }
    }

    public static void showToast(Context context, int resourceId) {
        // The toast is shown with the long duration, and the resource id must name a string
        // resource.
        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
    }
}
