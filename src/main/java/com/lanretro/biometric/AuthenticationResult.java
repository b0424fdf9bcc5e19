package com.lanretro.biometric;

/**
 * Biometric authentication result.
 */
public enum AuthenticationResult {
    /**
     * Sent on a successful prompt, after the last auth time is recorded.
     */
    SUCCESS, //Authenticate result is ok
    FAILED, //Authenticate is failed
    CANCELLED, //Authentication is cancelled
    /**
     * Also sent when no fingerprint hardware is detected, without showing any prompt.
     */
    NO_BIOMETRIC //No biometric is available
}
