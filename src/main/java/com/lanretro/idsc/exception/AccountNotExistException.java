/*
 * Checked exception that holds nothing but the message given to Exception.
 */
package com.lanretro.idsc.exception;

public class AccountNotExistException extends Exception {

    public AccountNotExistException(String message) {
        super(message);
    }

}
