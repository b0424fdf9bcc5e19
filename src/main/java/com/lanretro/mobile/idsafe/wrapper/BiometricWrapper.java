/*
 * Bridges biometric requests from JavaScript to BiometricManager and answers them through React
 * callbacks. A request comes either from biometricAuthenticate or from a "biometricEvent" message.
 * It stores the success and error callbacks in fields, then authenticate3 starts authentication
 * with the shared authListener, which later answers through those fields. A second request made
 * before the first finishes replaces the fields, so the result goes to the newer callbacks. The
 * listener removes itself from the manager after a success or cancel result.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.biometric.AuthenticationListener;
import com.lanretro.biometric.AuthenticationResult;
import com.lanretro.biometric.BiometricManager;
import com.lanretro.biometric.exception.NoBiometricSupportedException;
import com.lanretro.biometric.utils.BiometricUtils;
import com.lanretro.mobile.idsafe.util.Utils;
import com.lanretro.util.ResetPasswordKeyUtils;

public class BiometricWrapper extends BaseReactWrapper{

    private final ReactContext wrapperContext;
    /**
     * Null until the first request and read by authListener and authenticate3, so they must be set
     * before authenticate3 runs.
     */
    private Callback successCallback, errorCallback;

    public BiometricWrapper(ReactContext context) {
        super(context);
        this.wrapperContext = context;
        init();
    }

    @Override
    protected void init() {
        listen("biometricEvent");
    }

    /**
     * Held as one instance so the same object can later be passed to removeAuthenticationListener.
     */
    private final AuthenticationListener authListener = new AuthenticationListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {

            // Turns numeric error codes from the biometric library into string keys for
            // JavaScript. Codes 1 and 12 share one key, 7 and 9 share another, and any unlisted
            // code gives "biometricErrorUnknown". An error does not remove the listener.
            switch (errorCode) {
                case 1:
                case 12:
                    errorCallback.invoke("biometricNotSupported");
                    return;
                case 7:
                case 9:
                    errorCallback.invoke("biometricErrorLockout");
                    return;
                case 11:
                    errorCallback.invoke("biometricNotEnrolled");
                    return;
                default:
                    errorCallback.invoke("biometricErrorUnknown");
            }
        }

        @Override
        public void onAuthenticationResult(AuthenticationResult result) {
            // Only SUCCESS and CANCELLED are handled; any other result invokes no callback and
            // leaves the listener registered.
            if (result == AuthenticationResult.SUCCESS) {
                successCallback.invoke(true);
                try {
                    // A NoBiometricSupportedException on removal is ignored, because the callback
                    // has already been answered.
                    BiometricManager.getInstance(wrapperContext).removeAuthenticationListener(authListener);
                } catch (NoBiometricSupportedException ex) {
                }
            }
            else if (result == AuthenticationResult.CANCELLED) {
                errorCallback.invoke("biometricCancelled");
                try {
                    BiometricManager.getInstance(wrapperContext).removeAuthenticationListener(authListener);
                } catch (NoBiometricSupportedException ex) {
                }
            }
        }
    };

    public void biometricAuthenticate (Callback success, Callback error) {
        successCallback = success;
        errorCallback = error;
        authenticate3();
    }

    /**
     * Performs the same checks and returns the same result as canUnlockUsingBiometric.
     */
    @Deprecated
    boolean isBiometricUnlockAvailable(){
        if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(ResetPasswordKeyUtils.getResetVaultPreferenceName(), ResetPasswordKeyUtils.getResetVaultAliasName()) && Utils.isSecureHardwarePresent()) {
            return BiometricUtils.canAuthenticate(wrapperContext);
        }
        return false;
    }

    /**
     * True only when reset vault keys exist in the keystore, secure hardware is present and
     * BiometricUtils reports that authentication is possible. The first two checks short-circuit
     * before the library is queried.
     */
    boolean canUnlockUsingBiometric(){
        if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(ResetPasswordKeyUtils.getResetVaultPreferenceName(), ResetPasswordKeyUtils.getResetVaultAliasName()) && Utils.isSecureHardwarePresent()) {
            return BiometricUtils.canAuthenticate(wrapperContext);
        }
        return false;
    }

    private void authenticate3() {
        try {
            // If the manager cannot be obtained, the error callback receives
            // "biometricNotSupported" and the listener is never registered.
            BiometricManager.getInstance(wrapperContext).authenticate(authListener,null);
        } catch (NoBiometricSupportedException e) {
            errorCallback.invoke("biometricNotSupported");
        }
    }

    @Override
    public void onMfwEvent(ReadableMap readableMap, Callback success, Callback error) {
        // Needs both a map and a success callback. When either is missing, only a non-null error
        // callback is told "vaulteventParamsMissing".
        if (readableMap != null && success != null) {
            if (readableMap.getString("eventType") != null) {
                String biometricEventType = readableMap.getString("biometricEvent");
                // The sub-command is read from the "biometricEvent" entry; a value matching no
                // case gets no reply.
                switch (biometricEventType) {
                    case "canUnlockUsingBiometric":
                        success.invoke(canUnlockUsingBiometric());
                        break;
                    case "biometricAuthentication":
                        successCallback = success;
                        errorCallback = error;
                        authenticate3();
                        break;
                }
            } else {
                error.invoke("vaulteventNotFound");
            }
        } else if (error != null) {
            error.invoke("vaulteventParamsMissing");
        }
    }
}
