/*
 * Each status carries a fixed integer code, read with getValue; the codes run from 0 to 3 in
 * declaration order.
 */
package com.lanretro.remotevaultunlock.vaultunlock.exception;

/**
 * Status codes sent back in an UnlockResponse.
 */
public enum StatusType {
    REQUEST_OK(0),
    KEY_PAIR_NOT_EXSISTS(1),
    INVALID_PUBLIC_KEY(2),
    INVALID_REQUEST_DATA(3);

    private final int value;

    StatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
