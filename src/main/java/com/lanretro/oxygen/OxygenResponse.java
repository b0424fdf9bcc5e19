/*
 * Holds the outcome of one service call: a success flag, the HTTP status, and an optional parsed
 * payload. All three are final and set once through a constructor chain that fills in defaults for
 * missing arguments.
 */
package com.lanretro.oxygen;

import java.net.HttpURLConnection;

public class OxygenResponse<T> {

    public final static int STATUS_OK = HttpURLConnection.HTTP_OK;
    public final static int STATUS_NOT_MODIFIED = HttpURLConnection.HTTP_NOT_MODIFIED;
    /**
     * Same value as OxygenClient's rateLimitStatus (503, HTTP Service Unavailable).
     */
    public final static int STATUS_RATE_LIMITED = HttpURLConnection.HTTP_UNAVAILABLE;
    private final boolean success;
    private final int status;
    private final T data;

    public final T getData() {
        return this.data;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * Defaults the status to 0 and the data to null, so a status of 0 means no HTTP status was
     * recorded.
     */
    public OxygenResponse(final boolean success) {
        this(success, 0);
    }

    /**
     * Used by callers for failures and for successes without a body, such as 304 or a bare 200,
     * where getData returns null.
     */
    public OxygenResponse(final boolean success, final int status) {
        this(success, status, null);
    }

    public OxygenResponse(final boolean success, final int status,
                          T data) {
        this.success = success;
        this.status = status;
        this.data = data;
    }
}
