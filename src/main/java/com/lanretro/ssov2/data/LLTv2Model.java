/*
 * Pairs an account GUID with an llt string in public mutable fields.
 */
package com.lanretro.ssov2.data;

public class LLTv2Model {
    public String accountGUID;
    public String llt;
}
