// Stand-in for the AWS API Gateway mobile connector (aws-android-sdk-apigateway-core), not served on Maven Central:
// the annotation naming a header or query parameter.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
    String name();
    String location();
}
