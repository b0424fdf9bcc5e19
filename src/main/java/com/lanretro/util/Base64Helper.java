package com.lanretro.util;

/**
 * Base64 encoding and decoding.
 * 
 */
public class Base64Helper {
    /**
     * This alphabet is the same as the one in Base64, but this class does no validation.
     */
    private final static char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();
    /**
     * Only ASCII symbols are covered. Unknown ASCII characters and '=' map to 0, and a character
     * of 128 or above throws ArrayIndexOutOfBoundsException.
     */
    private static int[] DECODE_TABLE = new int[128];

    static {
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
    }

    /**
     * Decode a Base64 encoded string into a byte array. Return the decoded byte array.
     */
    public static byte[] decode(String input) {
        int padLen = input.endsWith("==") ? 2 : input.endsWith("=") ? 1 : 0;
        // The output size comes from the length and the trailing '=' count. Example: "TQ==" gives
        // 4*3/4-2 = 1 byte. The length must be a multiple of 4, or charAt may run past the end.
        byte[] result = new byte[input.length() * 3 / 4 - padLen];
        int resultIndex = 0;
        for (int i = 0; i < input.length(); i += 4) {
            int first = DECODE_TABLE[input.charAt(i)];
            int second = DECODE_TABLE[input.charAt(i + 1)];
            result[resultIndex++] = (byte) (((byte) (first << 2 | (second >> 4))) & 0xFF);
            // The early break stops the loop before padding characters are decoded.
            if (resultIndex >= result.length) {
                break;
            }

            int third = DECODE_TABLE[input.charAt(i + 2)];
            result[resultIndex++] = (byte) (((byte) (second << 4 | (third >> 2))) & 0xFF);
            if (resultIndex >= result.length) {
                break;
            }

            int forth = DECODE_TABLE[input.charAt(i + 3)];
            result[resultIndex++] = (byte) (((byte) (third << 6 | forth)) & 0xFF);
        }
        return result;
    }

    /**
     * Encode a byte array of data into a Base64 encoded string. Return the encoded string.
     */
    public static String encode(byte[] input) {
        int inLen = input.length;
        // The output always has a length that is a multiple of 4, e.g. 5 bytes give 8 chars.
        // Missing bytes are read as 0 and overwritten with '=' below.
        char[] output = new char[((inLen + 2) / 3) * 4];

        int inCnt = 0;
        int outCnt = 0;
        while (inCnt < inLen) {
            // read three bytes at most.
            byte first = input[inCnt++];
            byte second = inCnt < inLen ? input[inCnt++] : 0;
            byte third = inCnt < inLen ? input[inCnt++] : 0;

            // UNSIGNED the bytes
            // (first byte >> 2) & 0x3f <- take first 6 bits from MSB (0x3f is 00111111)
            output[outCnt++] = ALPHABET[((first >> 2) & 0x3F)];

            // (second byte >> 4) & 0xf <- take last 2 bits from first and first 4 bits from second
            output[outCnt++] = ALPHABET[(((first << 4) | ((second & 0xFF) >> 4)) & 0x3F)];

            // (third byte >> 6 & 0x3 <- take last 4 bits from second and first 2 bits from third
            output[outCnt++] = ALPHABET[(((second << 2) | ((third & 0xFF) >> 6)) & 0x3F)];

            // (final byte) & 0x3f <- take last 6 bits from final byte
            output[outCnt++] = ALPHABET[(third & 0x3F)];
        }
        // remainder of the bytes
        switch (inLen % 3) {

        // One leftover byte fills only 2 meaningful symbols, so the last two become '='.
        case 1: // second and third byte empty
            --outCnt;
            output[outCnt] = '=';
            --outCnt;
            output[outCnt] = '=';
            break;

        case 2: // third byte empty
            --outCnt;
            output[outCnt] = '=';
            break;

        default:
            break;
        }

        return new String(output);
    }
}
