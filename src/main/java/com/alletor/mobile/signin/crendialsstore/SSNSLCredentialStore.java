/*
 * Keeps one encrypted username and password pair per user ID inside a single accounts map stored
 * in preferences. persist checks its arguments, loads the map, and encrypts and writes a new entry
 * only when isCredentialChanged cannot confirm that the stored password matches. retrieve reverses
 * the steps: it checks the key alias, Base64-decodes and decrypts the entry, and parses the JSON
 * back into an SSCredentials. Both paths build the key alias and the map key by appending fixed
 * suffixes to the user ID, so those strings must stay identical in both places.
 */
package com.alletor.mobile.signin.crendialsstore;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;
import com.alletor.mobile.signin.Utils.SSCryptoUtils;
import com.alletor.mobile.signin.Utils.SSUtils;
import com.alletor.mobile.signin.model.SSCredentials;
import com.lanretro.secureenclave.KeyDataException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SSNSLCredentialStore implements ISSCredentialStore {


    /**
     * Gson type token that makes fromJson return a Map of String to String; both decrypting paths
     * use it.
     */
    private static final Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();


    @Override
    public void persist(String userId, String userName, String password, Context appContext) throws Exception {

        // Any null or empty argument is rejected before the store or the key manager is touched.
        if (userId == null || userId.isEmpty() ||
                userName == null || (userName.isEmpty()) ||
                password == null || password.isEmpty() || appContext == null) {

            throw new IllegalArgumentException("Invalid arguments");
        }

        try {

            // Per-user key alias; retrieve and isCredentialChanged build the same string, so
            // changing the suffix would strand existing entries.
            String alias = userId + "com.alletor.cct.signin.seamless_nsl_sign_in_alias";

            // The map holds the entries for every user, so the whole map is read here and written
            // back below, and other users' entries are kept.
            Map<String, String> accounts = SSUtils.getCCTAccountsFromPref("com.alletor.mobile.signin_seamless_nsl_sign_in_pref_name",
                    "com.alletor.mobile.signinseamless_nsl_accounts",
                    appContext);

            // No stored map yet, as on a first save, so start with an empty one.
            if (accounts == null) {
                accounts = new HashMap<>();
            }

            // An unchanged password skips the encryption and the preference write.
            if (isCredentialChanged(userId, password, accounts, alias)) {

                // The username and password are encrypted together as one JSON object, and
                // retrieve reads it back by these two keys.
                Map<String, String> keVal = new HashMap<>();
                keVal.put("username", userName);
                keVal.put("password", password);

                String json = new Gson().toJson(keVal);

                SecureBinary encryptedPassword = SSCryptoUtils.getInstance().
                        encryptAnItem(new SecureBinary(json.getBytes()), alias);


                // The flags are single bits, so adding them combines them; the decoding calls pass
                // the same flags and must keep them in step.
                String base64Password = Base64.encodeToString(encryptedPassword.getData(),
                        Base64.URL_SAFE + Base64.NO_WRAP);

                // A later save for the same user ID replaces that user's earlier entry.
                accounts.put(userId + "com.alletor.mobile.signin.nsl.account.key", base64Password);

                SSUtils.addOrUpdateCCTAccounts(accounts,
                        "com.alletor.mobile.signin_seamless_nsl_sign_in_pref_name",
                        "com.alletor.mobile.signinseamless_nsl_accounts",
                        appContext);
            }

        } catch (KeyDataException e) {
            // A key store encryption failure is logged and then passed on, so the caller learns
            // that nothing was saved.
            SentryLogcatAdapter.e("Error in encryption", e.getMessage());
            throw e;
        }
    }

    /**
     * Returns false only when the stored entry decrypts and its password equals the given one; a
     * missing entry, a missing key, an empty stored password or any exception gives true, so
     * persist rewrites rather than skips.
     */
    boolean isCredentialChanged(String userId, String password, Map<String, String> accounts, String alias) {

        try {

            String accountKey = accounts.get(userId + "com.alletor.mobile.signin.nsl.account.key");

            if (accountKey == null || accountKey.isEmpty()) return true;

            // An entry whose key is gone cannot be decrypted, so it counts as changed.
            if (!SSCryptoUtils.getInstance().getKeyManagerInstance().isKeyExist(alias)) return true;

            byte[] bytes = Base64.decode(accountKey, Base64.URL_SAFE + Base64.NO_WRAP);

            SecureBinary secureBinary = SSCryptoUtils.getInstance().
                    decryptAnItem(new SecureBinary(bytes), alias);

            Map<String, String> map = new Gson().fromJson(new String(secureBinary.getData()), mapType);

            String storedPw = map.get("password");

            // Example: stored "abc" and new "abc" give false, and persist writes nothing.
            return storedPw == null || storedPw.isEmpty() || !password.equals(storedPw);

        } catch (Exception e) {
            SentryLogcatAdapter.e("Error in encryption", e.getMessage());
            return true;
        }
    }


    @Override
    public void clear(String userId) {

    }

    @Override
    public SSCredentials retrieve(String userId, Context context) throws Exception {

        // Same argument rule as persist, minus the name and password.
        if (userId == null || userId.isEmpty() || context == null) {
            throw new IllegalArgumentException("Invalid arguments");
        }

        Map<String, String> accounts = new HashMap<>();

        // The result may be null, which the next check treats like an empty map.
        accounts = SSUtils.getCCTAccountsFromPref("com.alletor.mobile.signin_seamless_nsl_sign_in_pref_name",
                "com.alletor.mobile.signinseamless_nsl_accounts",
                context);


        if (accounts != null && !accounts.isEmpty()) {

            KeyManager keyManager = SSCryptoUtils.getInstance().getKeyManagerInstance();
            String alias = userId + "com.alletor.cct.signin.seamless_nsl_sign_in_alias";

            // A missing key yields null instead of a decryption error.
            if (!keyManager.isKeyExist(alias)) {
                return null;
            }

            byte[] passwordInBase64Bytes = Base64.decode(accounts.get(userId + "com.alletor.mobile.signin.nsl.account.key"),
                    Base64.URL_SAFE + Base64.NO_WRAP);

            // Decryption errors are not caught and reach the caller through the throws clause.
            SecureBinary securePw = SSCryptoUtils.getInstance().decryptAnItem(new SecureBinary(passwordInBase64Bytes), alias);

            Map<String, String> map = new Gson().fromJson(new String(securePw.getData()), mapType);

            if (map == null || accounts.isEmpty()) return null;

            String userName = map.get("username");
            String password = map.get("password");

            // The caller gets either both fields filled in or null.
            if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) return null;

            return new SSCredentials(userName, password);
        }

        return null;
    }

    @Override
    public List<String> retrieveAllUserNames() {
        return null;
    }
}
