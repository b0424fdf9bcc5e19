package com.lanretro.mobile.idsc.shared.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricUtils {

    private static boolean canAuthenticateBiometric(Context context) {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean canAuthenticate(Context context) {
        // Below Marshmallow this returns false without asking BiometricManager.
        if (Utils.isMarshMallowAndAbove()) {
            return canAuthenticateBiometric(context);
        } else {
            return false;
        }
    }

    /**
     * Depends only on the API level (Android P or later), not on hardware or enrollment.
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Always returns true.
     */
    public static boolean isSdkVersionSupported() {
        return true;
    }

    /**
     * Returns true if the device supports the fingerprint sensor.
     */
    public static boolean isHardwareSupported(Context context) {
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Falls back to the compat manager when the system fingerprint service is not available.
        return (null == fm) ? FingerprintManagerCompat.from(context).isHardwareDetected() : fm.isHardwareDetected();
    }

    /**
     * Returns true if the fingerprint hardware is available and at least one fingerprint is enrolled
     */
    public static boolean isFingerprintAvailable(Context context) {
        if (!isHardwareSupported(context)) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context
                .getSystemService(Context.FINGERPRINT_SERVICE);
        // Same fallback as isHardwareSupported; checked only after hardware is found.
        return (null == fingerprintManager) ? FingerprintManagerCompat.from(context).hasEnrolledFingerprints()
                : fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns true if the SDK version is supported and the device supports the fingerprint sensor
     */
    public static boolean isFingerprintSupported(Context context) {
        // Does not check enrollment; isFingerprintAvailable does that.
        return isSdkVersionSupported() && isHardwareSupported(context);
    }
}
