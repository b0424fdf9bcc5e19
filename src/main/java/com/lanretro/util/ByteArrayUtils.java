/*
 * Converts a byte array to hexadecimal text, two digits per byte, in upper case by default or
 * lower case on request.
 */
package com.lanretro.util;

public class ByteArrayUtils {
    public static String toHexString(final byte[] data) {
        return toHexString(data, true);
    }

    public static String toHexString(final byte[] data, final boolean upperCase) {
        if (data == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(data.length * 2);
        // Each byte widens to a sign-extended int, but the masks keep only its low eight bits: -1
        // gives "FF" and 10 gives "0A". A null array returns null and an empty one returns "".
        for (final int b : data) {
            if (upperCase) {
                sb.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0x0F));
            } else {
                sb.append("0123456789abcdef".charAt((b & 0xF0) >> 4));
                sb.append("0123456789abcdef".charAt(b & 0x0F));
            }
        }
        return sb.toString();
    }
}
