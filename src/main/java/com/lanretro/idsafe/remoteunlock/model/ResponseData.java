/*
 * Gson fills the three fields from the JSON keys status, message and statusCode. A key missing
 * from the reply leaves its field null. statusCode is boxed, so a missing code stays distinct from
 * zero.
 */
package com.lanretro.idsafe.remoteunlock.model;

import com.google.gson.annotations.SerializedName;

/**
 * The remote-unlock service's reply to a device registration, unlock response or seamless sign-in.
 */
public class ResponseData {

    @SerializedName("status")
    private String status = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("statusCode")
    private Integer statusCode = null;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
