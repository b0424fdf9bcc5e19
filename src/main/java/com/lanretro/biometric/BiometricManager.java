package com.lanretro.biometric;

import android.content.Context;

import com.lanretro.biometric.exception.NoBiometricSupportedException;
import com.lanretro.biometric.model.BiometricUIConfig;
import com.lanretro.biometric.utils.BiometricUtils;

/**
 * This is a process-wide singleton. Creating it fails with NoBiometricSupportedException when the
 * capability check does not pass, and a later call will try again.
 */
public class BiometricManager {

    private static BiometricManager instance;
    private AbstractBiometricAuthenticator authenticator;

    private BiometricManager(final Context context) throws NoBiometricSupportedException {
        initAuthenticator(context);
    }

    private void initAuthenticator(final Context context) throws NoBiometricSupportedException {
        // The value 255 is passed as given to BiometricUtils.isBiometricSupported.
        if (!BiometricUtils.isBiometricSupported(context, 255)) {
            throw new NoBiometricSupportedException("No Biometric supported");
        }
        authenticator = new BiometricPromptAuthenticator(context);
    }

    /**
     * Get an instance of BiometricManager
     *
     * @param context application context or activity context
     * @return an unique instance
     */
    public static BiometricManager getInstance(final Context context) throws NoBiometricSupportedException {
        // Double-checked locking keeps the instance unique. The field is not volatile, so
        // publication relies on the synchronized block for first-time callers.
        if (instance == null) {
            synchronized (BiometricManager.class) {
                if (instance == null) {
                    // A null context is rejected only on first creation. Once the instance exists,
                    // the context argument is ignored.
                    if (context == null) {
                        throw new RuntimeException("Context cannot be null");
                    }
                    // The application context is kept so the singleton does not hold on to an
                    // activity.
                    instance = new BiometricManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Add an authentication callback for AuthenticationResult notification.
     */
    public void addAuthenticationListener(AuthenticationListener listener) {
        authenticator.addListener(listener);
    }

    /**
     * Launch biometric authentication
     *
     * @param listener callback for the authentication outcome
     * @param uiConfig configuration of authentication UI. If set
     *                 null, this will use default UI configuration.
     */
    public void authenticate(AuthenticationListener listener, BiometricUIConfig uiConfig) {
        // The listener is also registered permanently. It stays notified for later attempts until
        // removeAuthenticationListener is called.
        authenticator.authenticate(listener, uiConfig);
    }

    public void cancel() {
        authenticator.cancel();
    }

    /**
     * Remove the authentication callback listener
     */
    public void removeAuthenticationListener(AuthenticationListener listener) {
        if (authenticator == null) {
            return;
        }
        authenticator.removeListener(listener);
    }

}
