/*
 * Checked exception that adds no fields; its constructors forward an optional message and cause to
 * Exception. It does not extend PINInCorrectException, so callers must catch it on its own.
 */
package com.lanretro.idsc.exception;

public class PINInCorrectAttemptsExceededException extends Exception{

    private static final long serialVersionUID = 1L;
    
    public PINInCorrectAttemptsExceededException() {
        super();
    }
    
    public PINInCorrectAttemptsExceededException(String message) {
        super(message);
    }
    
    public PINInCorrectAttemptsExceededException(Throwable cause) {
        super(cause);
    }
    
    public PINInCorrectAttemptsExceededException(String message, Throwable cause) {
        super(message, cause);
    }

}
