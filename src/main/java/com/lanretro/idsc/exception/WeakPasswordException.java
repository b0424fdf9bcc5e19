/*
 * Unchecked exception holding only a message, so methods may throw it without declaring it.
 */
package com.lanretro.idsc.exception;

public class WeakPasswordException extends RuntimeException {

    public WeakPasswordException(String message) {
        super(message);
    }
}
