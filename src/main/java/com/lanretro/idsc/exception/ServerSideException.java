/*
 * Checked exception adding no fields; each constructor forwards the given message, cause, both or
 * neither to Exception.
 */
package com.lanretro.idsc.exception;

public class ServerSideException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerSideException() {
		super();
	}

	public ServerSideException(String message) {
		super(message);
	}

	public ServerSideException(Throwable cause) {
		super(cause);
	}

	public ServerSideException(String message, Throwable cause) {
		super(message, cause);
	}
}
