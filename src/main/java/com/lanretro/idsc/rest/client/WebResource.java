/*
 * Builds one request in mutable state and sends it with HttpURLConnection. The path and header
 * calls return this for chaining, and every verb method goes through send. send joins the URL,
 * applies the ClientConfig timeouts and redirect flag, copies the headers, writes any body, and
 * waits for the status. Because the path and headers stay set after sending, a second call on the
 * same instance repeats them.
 */
package com.lanretro.idsc.rest.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to a server URL, built step by step (path, headers, Accept and Content-Type) and
 * sent by get, head, delete or post; the reply is a ClientResponse over the open connection.
 */
public class WebResource {
    private final String baseUrl;
    private final ClientConfig config;
    /**
     * Null or empty means the base URL alone; a later path call replaces the earlier one rather
     * than adding to it.
     */
    private String path;
    /**
     * Insertion-ordered, and a repeated name replaces its value in place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public WebResource(String url, ClientConfig config) {
        this.baseUrl = url;
        this.config = config;
    }

    /** Appends a path (with its query, if any) to the base URL, with one '/' between them. */
    public WebResource path(String path) {
        this.path = path;
        return this;
    }

    public WebResource header(String name, String value) {
        // A null name or value is dropped without error, so optional headers can be passed
        // straight through.
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public WebResource accept(String mediaType) {
        return header("Accept", mediaType);
    }

    public WebResource type(String mediaType) {
        return header("Content-Type", mediaType);
    }

    public ClientResponse get() throws IOException {
        return send("GET", null);
    }

    public ClientResponse head() throws IOException {
        return send("HEAD", null);
    }

    public ClientResponse delete() throws IOException {
        return send("DELETE", null);
    }

    public ClientResponse post(byte[] body) throws IOException {
        return send("POST", body);
    }

    String getUrl() {
        if (path == null || path.isEmpty()) {
            return baseUrl;
        }
        // Exactly one slash joins the parts: base "x/" with path "/y" drops one slash, "x" with
        // "y" adds one, and a single slash on either side is kept, giving "x/y" each time.
        boolean slashBase = baseUrl.endsWith("/");
        boolean slashPath = path.startsWith("/");
        if (slashBase && slashPath) {
            return baseUrl + path.substring(1);
        }
        return (slashBase || slashPath) ? baseUrl + path : baseUrl + "/" + path;
    }

    private ClientResponse send(String method, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        connection.setRequestMethod(method);
        Object connectTimeout = config.getProperty(ClientConfig.PROPERTY_CONNECT_TIMEOUT);
        // A missing or non-Integer property leaves HttpURLConnection's own timeout in place.
        if (connectTimeout instanceof Integer) {
            connection.setConnectTimeout((Integer) connectTimeout);
        }
        Object readTimeout = config.getProperty(ClientConfig.PROPERTY_READ_TIMEOUT);
        if (readTimeout instanceof Integer) {
            connection.setReadTimeout((Integer) readTimeout);
        }
        Object follow = config.getProperty(ClientConfig.PROPERTY_FOLLOW_REDIRECTS);
        // Redirects are followed unless the property is exactly Boolean false.
        connection.setInstanceFollowRedirects(!(follow instanceof Boolean) || (Boolean) follow);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Fixed-length mode sends Content-Length and streams the body instead of buffering it
            // in the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Reading the status sends the request and blocks until the reply headers arrive, so
        // network failures surface from this call as IOException.
        connection.getResponseCode();
        return new ClientResponse(connection);
    }
}
