/*
 * Checked exception adding no fields; its four constructors pass a message, a cause, both or
 * neither to Exception, and serialVersionUID is fixed at 1.
 */
package com.lanretro.idsc.exception;

public class VaultPwdResetChallengeNotBuiltException extends Exception {

    private static final long serialVersionUID = 1L;

    public VaultPwdResetChallengeNotBuiltException() {
        super();
    }

    public VaultPwdResetChallengeNotBuiltException(String message) {
        super(message);
    }

    public VaultPwdResetChallengeNotBuiltException(Throwable cause) {
        super(cause);
    }

    public VaultPwdResetChallengeNotBuiltException(String message, Throwable cause) {
        super(message, cause);
    }
}
