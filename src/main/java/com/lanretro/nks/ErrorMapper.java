/*
 * Holds one row of a lookup table that pairs an HTTP status and a service error code with a
 * message text and the exception class to raise for that pair; equalCode matches a row only when
 * both numbers are equal.
 */
package com.lanretro.nks;

public class ErrorMapper {
    int httpStatus;
    int errorCode;
    String errorMessage;
    Class<? extends Exception> exceptionClass;

    public ErrorMapper(int httpStatus, int errorCode, String errorMessage,
                Class<? extends Exception> exceptionClass) {
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exceptionClass = exceptionClass;
    }

    public boolean equalCode(int httpStatus, int errocode) {
        return (this.httpStatus == httpStatus && this.errorCode == errocode);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Class<? extends Exception> getException() {
        return exceptionClass;
    }
}
