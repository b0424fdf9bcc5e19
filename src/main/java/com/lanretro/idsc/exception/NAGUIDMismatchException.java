/*
 * Checked exception with no extra state; each of its four constructors hands the message, cause,
 * both or neither to Exception unchanged.
 */
package com.lanretro.idsc.exception;

public class NAGUIDMismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    public NAGUIDMismatchException() {
        super();
    }

    public NAGUIDMismatchException(String message) {
        super(message);
    }

    public NAGUIDMismatchException(Throwable cause) {
        super(cause);
    }

    public NAGUIDMismatchException(String message, Throwable cause) {
        super(message, cause);
    }

}
