/*
 * Checked exception that adds nothing to Exception; its four constructors hand over the message,
 * cause, both or neither unchanged.
 */
package com.lanretro.idsc.exception;

public class VaultPwdResetNo401Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public VaultPwdResetNo401Exception() {
		super();
	}

	public VaultPwdResetNo401Exception(String message) {
		super(message);
	}

	public VaultPwdResetNo401Exception(Throwable cause) {
		super(cause);
	}

	public VaultPwdResetNo401Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
