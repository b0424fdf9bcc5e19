/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.lanretro.idsc.exception;

public class UserAlreadyExistException extends RuntimeException {

    public UserAlreadyExistException(String message) {
        super(message);
    }
}
