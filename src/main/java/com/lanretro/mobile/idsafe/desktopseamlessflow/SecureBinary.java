/*
 * Holds a byte array by reference and adds byte-by-byte comparison, length and range copying; the
 * tasks and the crypto helpers pass key material and ciphertext around in this wrapper. Neither
 * constructor copies the array, so holders of the same array see each other's changes.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow;

import com.lanretro.util.ArrayUtils;

import java.io.Serializable;
import java.util.Arrays;

public class SecureBinary implements Serializable {

    private static final long serialVersionUID = 1L;

    protected byte[] data;

    public SecureBinary(byte[] data) {

        this.data = data;
    }

    public boolean equals(SecureBinary other) {

        return Arrays.equals(this.getData(), other.getData());
    }

    public byte[] getData() {
        return data;
    }

    public synchronized int getLength() {
        return getData().length;
    }

    public synchronized SecureBinary range(int start, int end) {

        return new SecureBinary(ArrayUtils.copyOfRange(this.getData(), start, end));
    }

    public SecureBinary(SecureBinary secureBinary) {

        this.data = secureBinary.data;
    }
}
