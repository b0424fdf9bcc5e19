package com.lanretro.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 implementation<br>
 * A small and not that efficient implementation.<br>
 * 
 * usage: convenient and not many data involved.
 *
 */
public class Base64 {
    
    /**
     * The alphabet is the standard Base64 one, in the order A-Z, a-z, 0-9, '+', '/'.
     */
    private static char[] ALPHABET = new char[64];
    
    static {
        // init the ALPHABET
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            ALPHABET[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            ALPHABET[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            ALPHABET[i++] = c;
        }
        ALPHABET[i++] = '+';
        ALPHABET[i++] = '/';
    }
    
    /**
     * '=' decodes to -1. Callers stop on padding before that value can reach the output, except
     * for a '=' in the first or second position.
     */
    private static byte decodeSymbol(char symbol) throws Base64DecodingException {
        if (symbol == '=') {
            return -1;
        }
        // A linear search through the 64 symbols runs for every character; this is acceptable only
        // because the inputs are small.
        for (int i = 0; i < 64; i++) {
            if (ALPHABET[i] == symbol) {
                return (byte) i;
            }
        }
        throw new Base64DecodingException();
    }
    
    /**
     * Get the byte of symbol as unsigned value.
     * @param symbol the byte of a symbol
     * @return the unsigned value
     */
    private static int toUnsignedInt(byte symbol) {
        return symbol & 0xff;
    }

    /**
     * Decode a String that is base64 encoded data into a byte array.
     * @param data String of base64 encoded data
     * @return the decoded bytes
     * @throws Base64DecodingException
     */
    public static byte[] decode(final String data) throws Base64DecodingException {
        // Only padded input is accepted: the length must be a multiple of 4. An empty string
        // decodes to an empty array.
        if (data.length() % 4 != 0) {
            // the base64 encoded data should be a multiple of 4, this is how the encoding transforms
            // the data
            throw new Base64DecodingException();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 0; i < data.length(); i += 4) {
            // decode 4 symbols at a time into the output stream
            char first = data.charAt(i);
            char second = data.charAt(i + 1);
            char third = data.charAt(i + 2);
            char fourth = data.charAt(i + 3);
            byte firstVal = decodeSymbol(first);
            byte secondVal = decodeSymbol(second);
            byte thirdVal = decodeSymbol(third);

            // A byte is always written from the first two symbols. With "==" padding, each
            // 4-symbol group yields exactly one byte.
            baos.write((byte) (firstVal << 2 | (secondVal & 0x30) >> 4));
            // stop at padding
            if (third == '=') {
                break;
            }
            // The inner (byte) cast drops the high bits of secondVal before the OR; without it,
            // they would stay in the int, though the outer cast discards them anyway.
            baos.write((byte) ((byte) (secondVal << 4) | (thirdVal & 0x3c) >> 2));
            if (fourth == '=') {
                break;
            }
            baos.write((byte) ((byte) ((thirdVal & 3) << 6) | decodeSymbol(fourth)));
        }
        return baos.toByteArray();
    }

    /**
     * encodes the specified byte array into a String using the Base64
     * encoding scheme.
     *
     * @param in the byte array to convert
     *
     * @return A String containing the resulting Base64 encoded characters
     */
    public static String encode(final byte[] in) {
        return encode(in, 0, in.length);
    }

    /**
     * encodes the specified byte array into a String using the Base64
     * encoding scheme.
     *
     * @param in the byte array to convert
     * @param iOff Offset from which to start getting the bytes.
     * @param iLen Number of bytes to convert.
     *
     * @return A String containing the resulting Base64 encoded characters
     */
    public static String encode(final byte[] in, final int iOff, final int iLen) {
        StringBuffer out = new StringBuffer();
        // Each group of 3 input bytes becomes 4 symbols. A group of 1 byte becomes 2 symbols plus
        // "==", and a group of 2 bytes becomes 3 symbols plus "=". Example: {0x4D} gives "TQ==".
        for (int i = iOff; i < iOff + iLen; i += 3) {
            int b;
            b = toUnsignedInt(in[i]);

            // The index is unsigned and below 64 because toUnsignedInt was applied first.
            out.append(ALPHABET[b >> 2]);
            if (i + 1 < iOff + iLen) {
                int tmp = (toUnsignedInt(in[i + 1]) & 0xf0) >> 4;
                b = ((b & 3) << 4) | tmp;
                out.append(ALPHABET[b]);
            } else {
                out.append(ALPHABET[(b & 3) << 4]);
                out.append("==");
                break;
            }

            // add the rest bits in the second byte
            if (i + 2 < iOff + iLen) {
                // add the last 4 bits of the second byte
                b = ((toUnsignedInt(in[i + 1]) & 0xf) << 2) 
                       // plus the first 2 bits in the last byte
                        | ((toUnsignedInt(in[i + 2]) & 0xc0) >> 6);
                out.append(ALPHABET[b]);

                // last set of 6 bits
                b = toUnsignedInt(in[i + 2]) & 0x3f;
                out.append(ALPHABET[b]);
            } else {
                // add the rest bits in the second byte with padding
                // then end.
                byte last = (byte) ((toUnsignedInt(in[i + 1]) & 0xf) << 2);
                out.append(ALPHABET[last]);
                out.append("=");
                break;
            }
        }
        return out.toString();
    }

    @SuppressWarnings("serial")
    public static class Base64DecodingException extends Exception {}
}
