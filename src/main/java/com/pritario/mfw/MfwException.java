/*
 * Checked exception carrying only a message.
 */
package com.pritario.mfw;

public class MfwException extends Exception {
    public MfwException(String message) {
        super(message);
    }
}
