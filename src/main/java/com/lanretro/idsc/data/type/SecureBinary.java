/*
 * Wraps a byte array together with a 128-byte random key. It hands the bytes out through access(),
 * which XORs them against the key, reusing the key from its start as needed, only while the
 * decoded flag is false. The XOR runs in place and then sets the flag, so later calls return the
 * stored array itself. The range and equals methods, and the SecureString subclass, read their
 * bytes through access().
 */
package com.lanretro.idsc.data.type;

import com.lanretro.util.ArrayUtils;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;

import org.jetbrains.annotations.VisibleForTesting;

public class SecureBinary implements Serializable {

    private static final long serialVersionUID = 806695165737085816L;

    protected byte[] data;

    protected byte[] obfuscationKey;

    @VisibleForTesting
    volatile boolean decoded = true;

    public SecureBinary(byte[] data) {
        this.data = data;
        obfuscationKey = new byte[128];
        new SecureRandom()
                .nextBytes(obfuscationKey);
    }

    public synchronized byte [] access() {

        if (obfuscationKey == null) {
            throw new IllegalArgumentException("obfuscationKey");
        }
        if (data == null) {
            return null;
        }
        if (decoded) {
            return data;
        }
        // dual transform for each byte with an obfuscation key byte by byte
        // the obfuscation key is rotatable
        for (int l = 0, ck = 0; l < data.length; l++, ck++) {
            if (obfuscationKey.length == ck) {
                ck = 0;
            }
            data[l] = (byte) (data[l] ^ obfuscationKey[ck]);
        }
        decoded = true;
        return Arrays.copyOf(data, data.length);
    }

    public boolean equals(SecureBinary o) {
        return Arrays.equals(access(), o.access());
    }

    public byte [] getObfuscationKey() {
        return obfuscationKey;
    }

    public synchronized SecureBinary range(int from, int to) {
        return new SecureBinary(ArrayUtils.copyOfRange(access(), from, to));
    }

    public SecureBinary(SecureBinary other) {
        // The copy takes the other instance's array references rather than duplicating them, so
        // both instances see later in-place changes.
        data = other.data;
        obfuscationKey = other.obfuscationKey;
        decoded = other.decoded;
    }

}
