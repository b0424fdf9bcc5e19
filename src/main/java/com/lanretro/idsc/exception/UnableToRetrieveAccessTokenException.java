/*
 * Checked exception with no state beyond Exception's; its four constructors forward an optional
 * message and cause unchanged, and a fixed serialVersionUID keeps its serialized form stable.
 */
package com.lanretro.idsc.exception;

public class UnableToRetrieveAccessTokenException extends Exception{

	private static final long serialVersionUID = 1L;

	public UnableToRetrieveAccessTokenException() {
		super();
	}

	public UnableToRetrieveAccessTokenException(String message) {
		super(message);
	}

	public UnableToRetrieveAccessTokenException(Throwable cause) {
		super(cause);
	}

	public UnableToRetrieveAccessTokenException(String message, Throwable cause) {
		super(message, cause);
	}
}
