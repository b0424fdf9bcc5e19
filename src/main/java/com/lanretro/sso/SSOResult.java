/*
 * Immutable result holder whose fields are public final and are also exposed through getters.
 */
package com.lanretro.sso;

/**
 * The outcome of one sign-in service call: whether it succeeded, the parsed reply and the HTTP status.
 */
public class SSOResult<D> {
    public final boolean success;
    public final D data;
    public final int status;

    public SSOResult(boolean success) {
        // The success-only form leaves data null and status 0.
        this(success, null, 0);
    }

    public SSOResult(boolean success, D data, int status) {
        this.success = success;
        this.data = data;
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public D getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }
}
