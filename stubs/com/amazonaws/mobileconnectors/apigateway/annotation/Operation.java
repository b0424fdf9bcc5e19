// Stand-in for the AWS API Gateway mobile connector (aws-android-sdk-apigateway-core), not served on Maven Central:
// the annotation naming an operation's path and HTTP method.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Operation {
    String path();
    String method();
}
