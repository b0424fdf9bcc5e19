package com.lanretro.sso.data;

/**
 *  The model for get Login less ticket.
 */
public class LLTModel {
    /**
     * Used by Gson when parsing the /llts response.
     */
    public LLTModel() {
        // Default constructor.
    }

    /**
     * Argument order is tgt, clientID, llt, unlike the field order in the JSON.
     */
    public LLTModel(String tgt, String clientID, String llt) {
        this.tgt = tgt;
        this.clientID = clientID;
        this.llt = llt;
    }

    public String tgt;
    public String clientID;
    public String llt;

}
