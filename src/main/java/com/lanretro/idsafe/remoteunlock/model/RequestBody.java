/*
 * Gson maps the one field to the JSON key "request". It stays null until set, and Gson leaves null
 * fields out by default.
 */
package com.lanretro.idsafe.remoteunlock.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an unlock request: the protobuf request as Base64.
 */
public class RequestBody {

    @SerializedName("request")
    private String request = null;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
