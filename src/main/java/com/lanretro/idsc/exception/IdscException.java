/*
 * Checked exception with no fields of its own; RatingThresholdException extends it, so catching
 * this type also catches that one.
 */
package com.lanretro.idsc.exception;

public class IdscException extends Exception {

	private static final long serialVersionUID = 1L;

	public IdscException() {
		super();
	}

	public IdscException(String message) {
		super(message);
	}

	public IdscException(Throwable cause) {
		super(cause);
	}

	public IdscException(String message, Throwable cause) {
		super(message, cause);
	}
}
