/*
 * Handles secure storage messages from JavaScript by encrypting a string into SecureStorage or
 * decrypting a stored item back out. onMfwEvent checks that the key, value and event type entries
 * are present. handleSecureStorageEvent then picks the operation from the event type, ignoring
 * case, and answers through the success callback. Any exception is logged, and its message goes to
 * the error callback when one was given.
 */
package com.lanretro.mobile.idsafe.wrapper;

import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.secureenclave.SecureBinary;
import com.lanretro.secureenclave.SecureStorage;

import java.util.logging.Level;

/**
 * For React Native Wrapper related to securestorage functionality
 */
public class SecureStorageWrapper extends BaseReactWrapper{

    public SecureStorageWrapper(ReactContext reactContext) {
        super(reactContext);
        init();
    }

    void handleSecureStorageEvent(ReadableMap readableMap, Callback success, Callback error) {
        SecureStorage secureStorage = SecureStorage.getInstance();
        try {
            String secureStorageValue = readableMap.getString("secureStorageValue");
            // The value is turned into bytes with the platform default charset, and the success
            // callback receives what encryptAndStoreItem returns. Both branches need a non-null
            // value; an event type matching neither invokes no callback.
            if ("encryptAndStore".equalsIgnoreCase(readableMap.getString("secureStorageEventType")) && secureStorageValue != null) {
                success.invoke(secureStorage.encryptAndStoreItem(new SecureBinary(readableMap.getString("secureStorageValue").getBytes()), readableMap.getString("secureStorageKey"), readableMap.getString("secureStorageAlias"), readableMap.getString("secureStoragePreference")));
            }
            else if ("decryptAndFetch".equalsIgnoreCase(readableMap.getString("secureStorageEventType")) && secureStorageValue != null) {
                SecureBinary fetchedItem = secureStorage.decryptAndFetchItem(readableMap.getString("secureStorageKey"), readableMap.getString("secureStorageAlias"), readableMap.getString("secureStoragePreference"));
                // Returns the decrypted bytes as single-line Base64 in the URL-safe alphabet ('-'
                // and '_' in place of '+' and '/'), not as the original string.
                success.invoke(Base64.encodeToString(fetchedItem.getData(), Base64.NO_WRAP | Base64.URL_SAFE));
            }
        }
        catch (Exception ex) {
            SecureLogger2.log(Level.SEVERE, SecureStorageWrapper.class.getName(), "handleSecureStorageEvents", ex.getMessage());
            if (error != null) {
                error.invoke(ex.getMessage());
            }
        }
    }

    @Override
    public void init() {
        // Registers for messages whose event type is "secureStorageValue".
        listen("secureStorageValue");
    }

    @Override
    public void onMfwEvent(ReadableMap readableMap, Callback success, Callback error) {
        if (readableMap.hasKey("secureStorageKey") && readableMap.hasKey("secureStorageValue") && readableMap.hasKey("secureStorageEventType")) {
            handleSecureStorageEvent(readableMap, success, error);
        }
        else {
            // Missing entries are only logged; neither callback is invoked, so the JavaScript
            // caller gets no reply.
            SecureLogger2.log(Level.SEVERE, SecureStorageWrapper.class.getName(), "init", "Incomplete params received for Secure Storage Events ");
        }
    }

}
