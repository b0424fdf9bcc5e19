package com.lanretro.sso.data;

/**
 * The Account exist model.
 */
public class AccountExistModel {
    /**
     * Public fields are serialized by Gson under these exact names.
     */
    public String email;
    public String clientID;

    /**
     * Constructor.
     * @param email   The email address.
     * @param clientID  The client ID string.
     */
    public AccountExistModel(String email, String clientID) {
        // Either value may be null; nothing here checks them.
        this.email = email;
        this.clientID = clientID;
    }
}
