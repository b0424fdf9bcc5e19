/*
 * Checked exception with no state of its own; its constructors pass any message and cause directly
 * to Exception.
 */
package com.lanretro.idsc.exception;

public class RateLimitedException extends Exception{

	private static final long serialVersionUID = 1L;

	public RateLimitedException() {
		super();
	}

	public RateLimitedException(String message) {
		super(message);
	}

	public RateLimitedException(Throwable cause) {
		super(cause);
	}

	public RateLimitedException(String message, Throwable cause) {
		super(message, cause);
	}
}
