/*
 * Wraps androidx BiometricManager.canAuthenticate to answer two questions: can the device
 * authenticate right now, and does it have usable biometric hardware at all. Every public method
 * goes through getAuthenticateStatus, which gets a manager from the context on each call, so each
 * result reflects the current enrolment state.
 */
package com.lanretro.biometric.utils;

import android.content.Context;

import androidx.biometric.BiometricManager;

public class BiometricUtils {

    private static int getAuthenticateStatus(Context context, int authenticators) {
        BiometricManager biometricManager = BiometricManager.from(context);
        return biometricManager.canAuthenticate(authenticators);
    }

    /**
     * Uses BIOMETRIC_WEAK as the authenticator.
     */
    public static boolean canAuthenticate(Context context) {
        return getAuthenticateStatus(context, BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Any status except the three hardware errors counts as supported, so a device that has
     * hardware but no enrolled biometric still returns true.
     */
    public static boolean isBiometricSupported(Context context, int authenticators) {
        int status = getAuthenticateStatus(context, authenticators);
        return status != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED &&
                status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE &&
                status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    public static boolean canAuthenticate(Context context, int authenticators) {
        return getAuthenticateStatus(context, authenticators) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
