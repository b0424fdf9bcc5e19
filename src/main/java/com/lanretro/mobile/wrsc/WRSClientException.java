/*
 * Checked exception that WRSClient throws when a query cannot be built, for example when the URL
 * or list is empty or URL encoding fails.
 */
package com.lanretro.mobile.wrsc;

public class WRSClientException extends Exception {
    private static final long serialVersionUID = 0L;

    public WRSClientException() {
        super();
    }

    public WRSClientException(String message) {
        super(message);
    }

    public WRSClientException(Throwable cause) {
        super(cause);
    }

    public WRSClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
