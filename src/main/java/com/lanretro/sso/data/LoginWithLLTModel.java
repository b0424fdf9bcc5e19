/*
 * Request body that SSOClient.loginWithLLT serializes with Gson and posts to /tgts/login, the same
 * path as password login, reading tgt and llt back as LLTAndTGTModel.
 */
package com.lanretro.sso.data;

import java.util.List;

/**
 * POJO for Login less ticket.
 */
@SuppressWarnings("unused")
public class LoginWithLLTModel {
    public String llt;
    public String email;
    public String context;
    public String clientID;
    /**
     * loginWithLLT always passes an empty string here.
     */
    public String ipAddr;
    public List<?> acl;

    public LoginWithLLTModel(String llt, String email,
                             String context, String clientID,
                             String ipAddr, List<?> acl) {
        this.llt = llt;
        this.email = email;
        this.context = context;
        this.clientID = clientID;
        this.ipAddr = ipAddr;
        this.acl = acl;
    }
    public LoginWithLLTModel() {
        // Default constructor.
    }
}
