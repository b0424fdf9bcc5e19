package com.lanretro.sso.data;

/**
 * The SSO ACL item data model.
 */
@SuppressWarnings("unused")
public class AclItem {
    /**
     * Item guid.
     */
    public String guid;

    /**
     * The access flags.
     */
    public int flags;

    /**
     * The flags value is stored unchecked and serialized as a plain number.
     */
    public AclItem(String guid, int flags) {
        this.guid = guid;
        this.flags = flags;
    }

    /**
     * Default constructor.
     */
    public AclItem() {
    }


}
