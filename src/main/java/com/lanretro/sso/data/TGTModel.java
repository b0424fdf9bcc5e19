package com.lanretro.sso.data;

/**
 * The POJO for tgt ticket.
 */
@SuppressWarnings("unused")
public class TGTModel {
    public String tgt;
    public String clientID;

    /**
     * Used as the body for profile and logout, and as the parsed login result.
     */
    public TGTModel(String tgt, String clientID) {
        this.tgt = tgt;
        this.clientID = clientID;
    }

    /**
     * Lets Gson create the object when reading the login response.
     */
    public TGTModel() {
        // Default constructor.
    }
}
