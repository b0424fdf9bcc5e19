/*
 * Gson maps the one field to the JSON key "response". It stays null until set, and Gson leaves
 * null fields out by default.
 */
package com.lanretro.idsafe.remoteunlock.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an unlock reply or a seamless sign-in post: the protobuf message as Base64.
 */
public class ResponseBody {

    @SerializedName("response")
    private String response = null;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
