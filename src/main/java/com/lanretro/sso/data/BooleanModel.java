package com.lanretro.sso.data;

/**
 * Class as return type. The SSO Server use this type to pack response data.
 */
public class BooleanModel {
    /**
     * A string, not a boolean, so callers must compare the text.
     */
    public String success;

    public BooleanModel(String success) {
        this.success = success;
    }

    /**
     * Defaults to "false" so a missing field in the response reads as false.
     */
    public BooleanModel() {
        this.success = "false";
    }
}
