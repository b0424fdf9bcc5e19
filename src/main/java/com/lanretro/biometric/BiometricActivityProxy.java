/*
 * Holds the one callback and the one showing prompt that the authenticator and the activity share,
 * each behind the instance lock. A new registration or prompt replaces the old one, so only the
 * latest listener hears results. cancel clears the prompt, so a second cancel does nothing.
 */
package com.lanretro.biometric;

import androidx.biometric.BiometricPrompt;

/**
 * Links BiometricPromptAuthenticator to BiometricPromptActivity: the authenticator registers its
 * callback here before starting the activity, the activity reports the prompt's results to it, and
 * cancel() closes a prompt that is showing.
 */
public final class BiometricActivityProxy {
    public static final BiometricActivityProxy INSTANCE = new BiometricActivityProxy();

    private BiometricPrompt.AuthenticationCallback callback;
    private BiometricPrompt prompt;

    private BiometricActivityProxy() {
    }

    public synchronized void listenBiometricAuthResult(BiometricPrompt.AuthenticationCallback callback) {
        this.callback = callback;
    }

    /**
     * Package-private, so only the activity in this package reads it.
     */
    synchronized BiometricPrompt.AuthenticationCallback getCallback() {
        return callback;
    }

    synchronized void setPrompt(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    public synchronized void cancel() {
        if (prompt != null) {
            prompt.cancelAuthentication();
            prompt = null;
        }
    }
}
