// Stand-in for aws-android-sdk-apigateway-core (served by no registry at any version): thrown by a client built by
// ApiClientFactory when the service answers with an error status or can't be reached.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiClientException extends RuntimeException {
    private final int statusCode;

    public ApiClientException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiClientException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    /** The HTTP status the service answered with (0 when no answer came). */
    public int getStatusCode() {
        return statusCode;
    }
}
