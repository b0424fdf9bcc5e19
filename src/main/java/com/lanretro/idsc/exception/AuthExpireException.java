/*
 * Checked exception adding no fields; each constructor forwards an optional message and cause to
 * Exception unchanged.
 */
package com.lanretro.idsc.exception;

public class AuthExpireException extends Exception{

	private static final long serialVersionUID = 1L;

	public AuthExpireException() {
		super();
	}

	public AuthExpireException(String message) {
		super(message);
	}

	public AuthExpireException(Throwable cause) {
		super(cause);
	}

	public AuthExpireException(String message, Throwable cause) {
		super(message, cause);
	}
}
