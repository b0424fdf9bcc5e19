/*
 * Request body that SSOClient.getLLT fills with credentials, client id, its access control list
 * and context, then serializes with Gson and posts to /llts.
 */
package com.lanretro.sso.data;

import java.util.List;

/**
 * POJO for Get Login Less ticket.
 */
public class GetLLTModel {
    public String email;
    public String password;
    public String clientID;
    public List<AclItem> acl;
    public String context;
    /**
     * getLLT always passes 1814400 here.
     */
    public int ttl;

    public GetLLTModel(String email, String password, String clientID,
                       List<AclItem> acl, String context, int ttl) {
        this.email = email;
        this.password = password;
        this.clientID = clientID;
        this.acl = acl;
        this.context = context;
        this.ttl = ttl;
    }
}
