// Stand-in for the AWS API Gateway mobile connector (aws-android-sdk-apigateway-core), not served on Maven Central:
// a raw request (only used as a type by the client interfaces).
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
