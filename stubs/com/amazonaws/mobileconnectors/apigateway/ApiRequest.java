// Stand-in for aws-android-sdk-apigateway-core (served by no registry at any version): a request a client's generic
// execute(ApiRequest) sends to the API's endpoint.
package com.amazonaws.mobileconnectors.apigateway;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    private String path = "/";
    private String httpMethod = "GET";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private byte[] body;

    public ApiRequest withPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Takes the method as a String in this stub; the AWS SDK's ApiRequest takes an HttpMethodName,
     * as in withHttpMethod(HttpMethodName.valueOf("POST")).
     */
    public ApiRequest withHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public ApiRequest withHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public ApiRequest withParameters(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
        return this;
    }

    public ApiRequest withBody(byte[] body) {
        this.body = body;
        return this;
    }

    public ApiRequest withBody(String body) {
        return withBody(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String getPath() {
        return path;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public byte[] getBody() {
        return body;
    }
}
