/*
 * Request body for login calls, whose public field names become the JSON keys; SSOClient.login
 * uses the four-argument constructor and posts it to /tgts/login.
 */
package com.lanretro.sso.data;

import java.util.List;

/**
 * Defines the request data for sending login request.
 */
@SuppressWarnings("unused")
public class LoginModel {
    public String tgt;
    /**
     * Neither constructor sets this, so it is sent as 0.
     */
    public int ttl;
    public String email;
    public String clientID;
    public String context;
    public String llt;
    public String password;
    public List<AclItem> acl;

    public LoginModel() {
        // Default constructor.
    }

    /**
     * Context comes before llt here, unlike the field order; password, acl and tgt stay null, and
     * Gson leaves nulls out of the JSON.
     */
    public LoginModel(String email, String context, String llt, String clientID) {
        this.email = email;
        this.clientID = clientID;
        this.context = context;
        this.llt =llt;
    }

    public LoginModel(String email,
                      String password, String clientID, List<AclItem> acl) {
        this.email = email;
        this.password = password;
        this.clientID = clientID;
        this.acl = acl;
    }
}
