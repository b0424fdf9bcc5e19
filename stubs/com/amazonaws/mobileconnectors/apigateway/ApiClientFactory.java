// Stand-in for the AWS API Gateway mobile connector (aws-android-sdk-apigateway-core), not served on Maven Central:
// builds a client for an annotated interface; each call sends the first argument as JSON to the service endpoint plus
// the operation's path, with the @Parameter header arguments, and reads the JSON reply into the return type.
// Request signing with the credentials is left out; a failed call throws ApiClientException.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {
    private AWSCredentialsProvider provider;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> clazz) {
        String endpoint = clazz.getAnnotation(Service.class).endpoint();
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                (proxy, method, args) -> call(endpoint, method, args));
    }

    private Object call(String endpoint, Method method, Object[] args) {
        Operation op = method.getAnnotation(Operation.class);
        if (op == null) {
            throw new ApiClientException("No operation for " + method.getName(), 400);
        }
        Gson gson = new Gson();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + op.path()).openConnection();
            conn.setRequestMethod(op.method());
            Object body = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; args != null && i < args.length; i++) {
                Parameter p = null;
                for (Annotation a : annotations[i]) {
                    if (a instanceof Parameter) p = (Parameter) a;
                }
                if (p == null) body = args[i];
                else if (args[i] != null) conn.setRequestProperty(p.name(), String.valueOf(args[i]));
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ApiClientException(conn.getResponseMessage(), code);
            }
            if (method.getReturnType() == void.class) return null;
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(in, method.getReturnType());
            }
        } catch (java.io.IOException e) {
            throw new ApiClientException(e.getMessage(), 0);
        }
    }
}
