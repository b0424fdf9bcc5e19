package com.lanretro.biometric;

/**
 * A simple callback to get Biometric authentication result.
 */
public interface AuthenticationListener {

    /**
     * Called when an error has been encountered during authentication.
     */
    void onAuthenticationError(int errorCode, CharSequence errString);

    /**
     * Called with the outcome of an authentication attempt.
     */
    void onAuthenticationResult(AuthenticationResult authenticationResult);

}
