/*
 * Immutable result holder with public final fields and matching getters; unlike SSOResult it has
 * no success-only constructor, so data and status are always passed.
 */
package com.lanretro.ssov2;

/**
 * The outcome of one sign-in (v2) service call: whether it succeeded, the parsed reply and the HTTP
 * status.
 */
public class SSOResultV2<D> {
    public final boolean success;
    public final D data;
    public final int status;

    public SSOResultV2(boolean success, D data, int status) {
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
