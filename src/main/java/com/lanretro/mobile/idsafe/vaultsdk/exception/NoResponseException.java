/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.lanretro.mobile.idsafe.vaultsdk.exception;

public class NoResponseException extends Exception {
    public NoResponseException(String message) {
        super(message);
    }
}
