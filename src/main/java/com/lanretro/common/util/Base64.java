package com.lanretro.common.util;

import java.io.ByteArrayOutputStream;

/**
 * Tools for Base64 encoding and decoding.
 */
public class Base64 {

    /**
     * Standard alphabet, filled in order A-Z, a-z, 0-9, '+', '/', so each index equals its 6-bit
     * value.
     */
    private static char[] alphabet = new char[64];

    static {
        char c;
        int index = 0;

        for (c = 'A'; c <= 'Z'; c++) {
            alphabet[index++] = c;
        }

        for (c = 'a'; c <= 'z'; c++) {
            alphabet[index++] = c;
        }

        for (c = '0'; c <= '9'; c++) {
            alphabet[index++] = c;
        }

        alphabet[index++] = '+';
        alphabet[index++] = '/';
    }

    /**
     * Decodes a character in Base64 alphabet.
     * 
     * @return 0-63 if it is a valid character in Base64. -1 if the character is
     *         padding '='.
     * @throws Base64DecodingException
     *             if the character is not a valid character in Base64 alphabet.
     */
    private static byte decodeChar(char c) throws Base64DecodingException {
        if (c == '=') {
            // This is a special case. '=' is used as padding in Base64
            // format.
            return -1;
        } else {
            // Find c in the alphabet table and return its index.
            for (int i = 0; i < 64; i++) {
                // Linear search over 64 entries for each character.
                if (alphabet[i] == c)
                    return (byte) i;
            }

            // If the program gets here. The character is not a valid
            // character in Base64 alphabet.
            throw new Base64DecodingException();
        }
    }

    /**
     * @param b
     *            a signed byte.
     * @return an unsigned (positive) int.
     */
    private static int toUnsignedInt(byte b) {
        return (int) b & 0xff;
    }

    /**
     * Decodes Base64 string.
     * 
     * @throws Base64DecodingException
     *             if the string is not in Base64 format, to be more exact, the
     *             length is not a multiple of 4 or there are invalid characters
     *             in the string.
     */
    public static byte[] decode(String s) throws Base64DecodingException {
        // Unpadded input is rejected, and so is null, which throws NullPointerException. An empty
        // string decodes to an empty array.
        if (s.length() % 4 != 0) {
            throw new Base64DecodingException();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 0; i < s.length(); i += 4) {
            // Read 4 characters from the string
            char char0 = s.charAt(i);
            char char1 = s.charAt(i + 1);
            char char2 = s.charAt(i + 2);
            char char3 = s.charAt(i + 3);

            // Validates the first three characters and returns the 6 bits
            // representation in Base64 alphabet.
            byte value0 = decodeChar(char0);
            byte value1 = decodeChar(char1);
            // Padding here yields -1, but the masks below keep that from corrupting the bytes
            // already written.
            byte value2 = decodeChar(char2);

            // Write the first byte.
            baos.write((byte) ((value0 << 2) | (value1 & 0x30) >> 4));

            // If the third character is padding, only one byte is encoded.
            if (char2 == '=') {
                // Breaks out of the whole loop, so any characters after a padded group are never
                // checked.
                break;
            }

            // Write the second byte.
            baos.write((byte) ((value1 << 4) | (value2 & 0x3C) >> 2));

            // If only the last character is padding, like "QUJ=",
            // only two bytes are encoded.
            if (char3 == '=') {
                break;
            }

            // Write the third byte.
            baos.write((byte) ((value2 << 6) | decodeChar(char3)));

        }
        return baos.toByteArray();
    }

    /**
     * Encodes with Base64.
     */
    public static String encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length);
    }

    /**
     * Encodes with Base64.
     */
    public static String encode(byte[] bytes, int offset, int length) {
        StringBuffer sb = new StringBuffer();

        // Each 3-byte group becomes 4 characters; a trailing group of 1 or 2 bytes is padded with
        // "==" or "=". Example: 5 bytes give 8 characters.
        for (int i = offset; i < offset + length; i += 3) {
            // Masks to unsigned so that a right shift of a negative byte does not carry sign bits
            // into the index.
            int b = toUnsignedInt(bytes[i]);

            sb.append(alphabet[b >> 2]);

            if (i + 1 >= offset + length) {
                sb.append(alphabet[(b & 0x03) << 4]);
                sb.append("==");
            } else {
                int b2 = toUnsignedInt(bytes[i + 1]);
                sb.append(alphabet[((b & 0x03) << 4) | ((b2 & 0xf0) >> 4)]);

                if (i + 2 >= offset + length) {
                    sb.append(alphabet[(b2 & 0x0f) << 2]);
                    sb.append('=');
                } else {
                    int b3 = toUnsignedInt(bytes[i + 2]);
                    sb.append(alphabet[((b2 & 0x0f) << 2)
                            | ((b3 & 0xc0) >> 6)]);
                    sb.append(alphabet[b3 & 0x3f]);
                }
            }
        }

        return sb.toString();
    }

    /**
     * An exception thrown when the decoding of a string which in Base64 format
     * fails.
     */
    public static class Base64DecodingException extends Exception {}

}
