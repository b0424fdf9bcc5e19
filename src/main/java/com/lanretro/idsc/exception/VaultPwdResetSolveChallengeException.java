/*
 * Checked exception with no extra fields; its constructors forward any message and cause to
 * Exception, and its serialVersionUID is fixed at 1.
 */
package com.lanretro.idsc.exception;

public class VaultPwdResetSolveChallengeException extends Exception {

	private static final long serialVersionUID = 1L;

	public VaultPwdResetSolveChallengeException() {
		super();
	}

	public VaultPwdResetSolveChallengeException(String message) {
		super(message);
	}

	public VaultPwdResetSolveChallengeException(Throwable cause) {
		super(cause);
	}

	public VaultPwdResetSolveChallengeException(String message, Throwable cause) {
		super(message, cause);
	}
}
