/*
 * Checked exception for KeyManager; the enum constructor's message is the constant's name, not its
 * getValue text.
 */
package com.lanretro.secureenclave;

public class KeyDataException extends Exception {

    public KeyDataException(KeyDataExceptionType exceptionType){
        super(exceptionType.toString());
    }

    public KeyDataException(String message){
        super(message);
    }

}
