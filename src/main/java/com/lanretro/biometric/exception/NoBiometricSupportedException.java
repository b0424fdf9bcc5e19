/*
 * Checked exception that carries only a message, for when biometric authentication cannot be used.
 */
package com.lanretro.biometric.exception;

public class NoBiometricSupportedException extends Exception {

    private static final long serialVersionUID = -1143554696932364751L;

    public NoBiometricSupportedException(String message) {
        super(message);
    }
}
