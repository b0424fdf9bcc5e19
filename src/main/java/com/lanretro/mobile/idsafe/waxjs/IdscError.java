/*
 * Holds an error code and a message, both set once in the constructor; there are getters only.
 */
package com.lanretro.mobile.idsafe.waxjs;

/**
 * The error part of an IdscActionResult sent back to the form-fill JavaScript.
 */
public class IdscError {

	private int errorCode;

	private String message;

	public IdscError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
