package com.lanretro.rest.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Wraps an HttpURLConnection; most methods throw NullPointerException once close has run.
 */
public class ClientResponse {

    HttpURLConnection connection;

    /**
     * Create a new ClientResponse
     *
     * @param huc <code>HttpUrlConnection</code>
     */
    public ClientResponse(HttpURLConnection huc) {
        connection = huc;
    }

    /**
     * Close the http connection
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so a second close, or finalize after close, does nothing.
            connection = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.close();
    }

    /**
     * Get list of <c>NewCookie</c>s
     *
     * @return list of <c>NewCookie</c> objects
     */
    public List<NewCookie> getCookies() {
        List<NewCookie> cookieList = new LinkedList<NewCookie>();
        // Header lookups are case sensitive here, so both spellings of Set-Cookie are tried.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        List<String> cookieValues = headerFields.get("Set-Cookie");
        if (cookieValues == null) {
            cookieValues = headerFields.get("set-cookie");
        }
        if (cookieValues != null) {
            for (String v : cookieValues) {
                // A malformed header throws IllegalArgumentException and aborts the whole list.
                cookieList.add(NewCookie.valueOf(v));
            }
        }
        return cookieList;
    }

    /**
     * If response is SUCCESS(200) read success body from this stream
     */
    public InputStream getEntityInputStream() throws IOException {
        // Throws for error status codes; use getErrorInputStream then.
        return connection.getInputStream();
    }

    /**
     * If response is ERROR(400,404,500,..) read error body from this stream
     */
    public InputStream getErrorInputStream() {
        // Null when there was no error or no body.
        return connection.getErrorStream();
    }

    /**
     * Get HTTP response status
     *
     * @return HTTP response code. -1 if response is not HTTP response
     * @exception IOException If an I/O error occurs
     */
    public int getStatus() throws IOException {
        return connection.getResponseCode();
    }

    public String getStatusMessage() throws IOException{
        return connection.getResponseMessage();
    }
}
