// Stand-in for aws-android-sdk-apigateway-core (served by no registry at any version): builds a client of an API
// Gateway service from its annotated interface. The client is a dynamic proxy: each call reads the method's
// @Operation (path, method) and @Parameter annotations, sends the one unannotated argument as the JSON body (Gson,
// as the library does) over HTTP, and turns the JSON answer into the method's return type; an answer of 400 and up
// throws ApiClientException with its status. The endpoint is the interface's @Service endpoint, unless endpoint(...)
// or the setting "apigateway.endpoint.<interface name>" (app_default.properties, read through ConfigurationManager)
// gives another one: the build's settings point it at the local replacement on 127.0.0.1.
// Requests are not SigV4-signed: signing needs AWS credentials from Cognito, which a run must not reach, so the
// credentials provider is kept but not asked; the local service does not check signatures.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiClientFactory {
    private static final Gson GSON = new Gson();

    private AWSCredentialsProvider credentialsProvider;
    private String endpoint;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.credentialsProvider = provider;
        return this;
    }

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        String base = endpoint != null ? endpoint : endpointOf(apiClass);
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (method.getName().equals("execute") && args != null && args.length == 1
                            && args[0] instanceof ApiRequest) {
                        return send(base, (ApiRequest) args[0]);
                    }
                    return invoke(base, method, args);
                });
    }

    private static String endpointOf(Class<?> apiClass) {
        Service service = apiClass.getAnnotation(Service.class);
        String declared = service != null ? service.endpoint() : "";
        // If loading the settings throws IllegalStateException, the interface's @Service endpoint
        // is used. The library reads only that annotation when endpoint(...) was not given, and
        // never consults a setting.
        try {
            return ConfigurationManager.getInstance().loadDefaultProperties()
                    .getProperty("apigateway.endpoint." + apiClass.getName(), declared);
        } catch (IllegalStateException noContext) {
            return declared;
        }
    }

    private static Object invoke(String base, Method method, Object[] args) throws IOException {
        Operation operation = method.getAnnotation(Operation.class);
        if (operation == null) {
            throw new UnsupportedOperationException(method.getName() + " has no @Operation");
        }
        ApiRequest request = new ApiRequest().withHttpMethod(operation.method());
        String path = operation.path();
        Map<String, String> query = new LinkedHashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter parameter = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof Parameter) {
                    parameter = (Parameter) a;
                }
            }
            if (parameter == null) {
                if (args[i] != null) {
                    request.withBody(GSON.toJson(args[i]));
                    request.getHeaders().put("Content-Type", "application/json");
                }
            } else if (args[i] != null) {
                String value = String.valueOf(args[i]);
                switch (parameter.location()) {
                    case "header":
                        request.getHeaders().put(parameter.name(), value);
                        break;
                    case "path":
                        path = path.replace("{" + parameter.name() + "}", URLEncoder.encode(value, "UTF-8"));
                        break;
                    default:
                        query.put(parameter.name(), value);
                }
            }
        }
        request.withPath(path).withParameters(query);
        ApiResponse response = send(base, request);
        if (response.getStatusCode() >= 400) {
            throw new ApiClientException(new String(read(response.getContent()), StandardCharsets.UTF_8),
                    response.getStatusCode());
        }
        if (method.getReturnType() == void.class) {
            return null;
        }
        String json = new String(read(response.getContent()), StandardCharsets.UTF_8);
        return json.isEmpty() ? null : GSON.fromJson(json, method.getReturnType());
    }

    private static ApiResponse send(String base, ApiRequest request) {
        StringBuilder url = new StringBuilder(base).append(request.getPath());
        char sep = '?';
        try {
            for (Map.Entry<String, String> e : request.getParameters().entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(request.getHttpMethod());
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody());
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] content = in == null ? new byte[0] : read(in);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            String statusText = connection.getResponseMessage();
            connection.disconnect();
            return new ApiResponse(status, statusText, headers, content);
        } catch (IOException e) {
            throw new ApiClientException("request to " + url + " failed: " + e.getMessage(), e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
