/*
 * Holds a single public int, ttl, which is zero until assigned.
 */
package com.lanretro.ssov2.data;

public class CreateSessionv2Model {
    public int ttl;
}
