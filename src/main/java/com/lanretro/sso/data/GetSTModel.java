/*
 * Request body that SSOClient.getST fills with a tgt, the service id constant and its access
 * control list, then serializes with Gson and posts to /tgts/st.
 */
package com.lanretro.sso.data;

import java.util.List;

/**
 * POJO for Get service ticket.
 */
public class GetSTModel {
    public String service;
    public String tgt;
    public List<AclItem> acl;
    public String clientID;
    /**
     * getST passes empty strings for machineID and ipAddr.
     */
    public String machineID;
    public String ipAddr;

    public GetSTModel(String service, String tgt, List<AclItem> acl,
               String clientID, String machineID, String ipAddr) {
        this.service = service;
        this.tgt = tgt;
        this.acl = acl;
        this.clientID = clientID;
        this.machineID = machineID;
        this.ipAddr = ipAddr;
    }
}
