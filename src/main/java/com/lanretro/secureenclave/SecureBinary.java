/*
 * Serializable wrapper around a byte array passed into and out of KeyManager.
 */
package com.lanretro.secureenclave;

import com.lanretro.util.ArrayUtils;

import java.io.Serializable;

public class SecureBinary implements  Serializable {
    private static final long serialVersionUID = 1L;

    protected byte[] data;

    public SecureBinary(byte[] data) {
        super();
        // Keeps the caller's array itself, so later changes to that array show through getData.
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public synchronized int getLength() {
        // Throws NullPointerException when data is null.
        return this.getData().length;
    }

    public synchronized SecureBinary range(int start, int end) {
        return new SecureBinary(ArrayUtils.copyOfRange(this.getData(), start, end));
    }

    public SecureBinary(SecureBinary secureBinary) {
        // Shares the same array with the source instance.
        this.data = secureBinary.data;
    }
}
