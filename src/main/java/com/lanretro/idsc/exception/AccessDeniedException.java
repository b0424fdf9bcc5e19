/*
 * Checked exception with no added state; its four constructors pass a message, a cause, both or
 * neither straight to Exception.
 */
package com.lanretro.idsc.exception;

public class AccessDeniedException extends Exception{

	private static final long serialVersionUID = 1L;

	public AccessDeniedException() {
		super();
	}

	public AccessDeniedException(String message) {
		super(message);
	}

	public AccessDeniedException(Throwable cause) {
		super(cause);
	}

	public AccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}
}
