package com.lanretro.sso.data;

/**
 * The POJO for the SSO response.
 */
@SuppressWarnings("unused")
public class LLTAndTGTModel {
    /**
     * Filled from the response to login with a login-less ticket; both tokens arrive together.
     */
    public String tgt;
    public String llt;

    public LLTAndTGTModel (String tgt, String llt) {
        this.tgt = tgt;
        this.llt = llt;
    }

    /**
     * Gson needs this to create the object before filling its fields.
     */
    public LLTAndTGTModel () {
        // Default constructor.
    }
}
