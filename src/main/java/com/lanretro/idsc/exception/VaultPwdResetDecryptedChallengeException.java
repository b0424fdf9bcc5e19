/*
 * Checked exception with no state of its own; each constructor forwards an optional message and
 * cause to Exception, with serialVersionUID fixed at 1.
 */
package com.lanretro.idsc.exception;

public class VaultPwdResetDecryptedChallengeException extends Exception {

	private static final long serialVersionUID = 1L;

	public VaultPwdResetDecryptedChallengeException() {
		super();
	}

	public VaultPwdResetDecryptedChallengeException(String message) {
		super(message);
	}

	public VaultPwdResetDecryptedChallengeException(Throwable cause) {
		super(cause);
	}

	public VaultPwdResetDecryptedChallengeException(String message, Throwable cause) {
		super(message, cause);
	}
}
