// Stand-in for the AWS API Gateway mobile connector (aws-android-sdk-apigateway-core), not served on Maven Central:
// the error a failed call throws, with the HTTP status code.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiClientException extends RuntimeException {
    private final int statusCode;

    public ApiClientException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
