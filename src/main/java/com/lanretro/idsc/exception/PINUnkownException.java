/*
 * Checked exception adding nothing to Exception; its four constructors forward an optional message
 * and cause unchanged, with a fixed serialVersionUID.
 */
package com.lanretro.idsc.exception;

public class PINUnkownException extends Exception{

    private static final long serialVersionUID = 1L;
    
    public PINUnkownException() {
        super();
    }

    public PINUnkownException(String message) {
        super(message);
    }
    
    public PINUnkownException(Throwable cause) {
        super(cause);
    }
    
    public PINUnkownException(String message, Throwable cause) {
        super(message, cause);
    }

}
