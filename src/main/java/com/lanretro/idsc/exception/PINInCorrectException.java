/*
 * Checked exception with no state beyond Exception's. It is a separate type from the
 * attempts-exceeded exception, so one catch clause does not handle both.
 */
package com.lanretro.idsc.exception;

public class PINInCorrectException extends Exception{

    private static final long serialVersionUID = 1L;
    
    public PINInCorrectException() {
        super();
    }
    
    public PINInCorrectException(String message) {
        super(message);
    }
    
    public PINInCorrectException(Throwable cause) {
        super(cause);
    }
    
    public PINInCorrectException(String message, Throwable cause) {
        super(message, cause);
    }

}
