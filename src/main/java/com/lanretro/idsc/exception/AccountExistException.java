/*
 * Checked exception carrying only a message passed to Exception.
 */
package com.lanretro.idsc.exception;

public class AccountExistException extends Exception {

    public AccountExistException(String message) {
        super(message);
    }

}
