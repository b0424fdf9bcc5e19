package com.lanretro.ssov2.data;

/**
 * Groups an account GUID with llt and st strings as public mutable fields.
 */
public class STv2Model {
    public String accountGUID;
    public String llt;
    public String st;
}
