package com.lanretro.android.mid;

/**
 * Base64 codec working on byte arrays.
 */
class Base64Codec {

    /**
     * These two tables are not read anywhere in this class.
     */
    public static final long[] BIT_MASKS = { 0x3FL, 0xFFFL, 0x3_FFFFL, 0xFF_FFFFL, 0x3FFF_FFFFL, 0xFFFF_FFFFL,
            0xFFFF_FFFFL, 0xFFFF_FFFFL, 0xFFFF_FFFFL, 0xFFFF_FFFFL };

    public static final int[] BIT_COUNTS = { 0x05, 0x0B, 0x11, 0x17, 0x1D, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F };

    /**
     * <p>
     * Decodes bytes containing characters in the Base64 alphabet
     * into a {@code byte} array. Decoding stops at the first '='
     * character; '.' is read like '+'.
     * </p>
     *
     * <p>
     * The source must be non-null. A null being passed into the
     * method is invalid and will raise an IllegalArgumentException.
     * </p>
     *
     * @param src The input bytes to decode.
     * @return The src bytes decoded.
     */
    public static byte[] decode(byte[] src) {

        // precondition checks
        if (src == null) {
            throw new IllegalArgumentException("src must not be null");
        }

        int srcLength = src.length;

        // Find length of the data; stop at pad if found
        int mapLen, dstLen = 0;
        boolean hasPadChar = false;
        // Scans for the end of the data. mapLen ends as the index of the stopping '=', or as
        // srcLength if there is none.
        for (mapLen = 0; mapLen < srcLength; mapLen++) {
            if (src[mapLen] == '=') {
                // This is the position of the '=' within its 4-char block, from mapLen mod 4.
                int mlt4 = mapLen & 3;

                /*
                 * Padding is recognized as "==" after two chars or
                 * "=" after three chars of a block. Any other '='
                 * just ends the data.
                 */

                if (mlt4 == 0 || mlt4 == 1) {
                    break;
                } else if (mlt4 == 2) {
                    if (mapLen < srcLength - 1 && src[mapLen+1] == '=') {
                        hasPadChar = true;
                        // Worked example: "AAAAAA==" gives mapLen 6, so ((6+2)*3>>>2)-2 = 6-2 = 4
                        // bytes.
                        dstLen = (((mapLen + 2) * 3) >>> 2) - 2;
                        break;
                    } else {
                        break;
                    }
                } else if (mlt4 == 3) {
                    hasPadChar = true;
                    // Worked example: "AAAAAAA=" gives mapLen 7, so ((7+1)*3>>>2)-1 = 6-1 = 5
                    // bytes.
                    dstLen = (((mapLen + 1) * 3) >>> 2) - 1;
                    break;
                }
            }
        }
        // Without recognized padding, the length rounds 6*mapLen bits up to whole bytes. For
        // example, mapLen 6 gives (36+7)>>>3 = 5. An empty source gives 0 and returns an empty
        // array.
        if (!hasPadChar) {
            dstLen = mapLen * 6 + 7 >>> 3;
        }

        // Setup destination
        byte dst[] = new byte[dstLen];

        int srcIndex = 0;
        int dstIndex = 0;

        // Process four character blocks
        for (; srcIndex < mapLen && dstIndex < dstLen
                && srcIndex + 4 <= mapLen; dstIndex += 3, srcIndex += 4) {

            // The first char lands in the highest bits, so dst gets the low byte first. This is
            // the reverse of the encode packing below, so encode and decode round-trip with each
            // other.
            int bits = readBase64Value(src, srcIndex,4);
            dst[dstIndex] = (byte) (bits);
            dst[dstIndex + 1] = (byte) (bits >> 8);
            dst[dstIndex + 2] = (byte) (bits >> 16);
        }

        // Decode the remaining one, two or three chars
        switch (mapLen - srcIndex) {

            // With padding the buffer is one byte shorter, so the third byte is written only when
            // there is no pad. Otherwise dstIndex would run past dstLen.
            case 3:
                int bits = readBase64Value(src, srcIndex,3);
                dst[dstIndex++] = (byte) (bits);
                dst[dstIndex++] = (byte) (bits >> 8);
                if (!hasPadChar) {
                    dst[dstIndex] = (byte) (bits >> 16);
                }
                break;
            case 2:
                bits = readBase64Value(src, srcIndex,2);
                dst[dstIndex++] = (byte) (bits);
                if (!hasPadChar) {
                    dst[dstIndex] = (byte) (bits >> 8);
                }
                break;
            // A single leftover char holds only 6 bits, and they are stored as one byte.
            case 1:
                bits = readBase64Value(src, srcIndex,1);
                dst[dstIndex++] = (byte) (bits);
                break;
        }

        return dst;
    }

    /**
     * <p>
     * Encodes a {@code byte[]} containing binary data into bytes
     * containing characters in the Base64 alphabet, padded with '='.
     * </p>
     *
     * <p>
     * A null being passed into the method is invalid and will raise
     * an IllegalArgumentException.
     * </p>
     *
     * <p>
     * Each 6 bits of the source data will result in each 8-bit output char.
     * That is, 3 bytes of source will yield 4 chars each.
     * </p>
     *
     * @param src The byte array of binary data.
     * @return The encoded representation of the src data.
     */
    public static byte[] encode(byte[] src) {

        // precondition checks
        if (src == null) {
            throw new IllegalArgumentException("src must not be null");
        }

        // setup offsets, lengths, and triplet counts
        int srcLen = src.length;
        // The output is always a multiple of 4 chars. For example, 4 source bytes give (4+2)/3*4 =
        // 8 chars.
        int dstLen = (srcLen + 2) / 3 * 4;

        // setup destination
        byte[] dst = new byte[dstLen];

        // Convert full triplets
        int srcIndex = 0;
        int dstIndex = 0;
        for (; srcIndex < srcLen &&
                dstIndex < dstLen &&
                srcIndex + 3 <= srcLen; dstIndex += 4, srcIndex += 3) {

            // The first source byte goes into the low 8 bits. writeBase64Chars emits the low bits
            // last, so the first byte's bits end up in the last char of the block.
            int bits = (src[srcIndex] & 0xFF) +
                    ((src[srcIndex + 1] & 0xFF) << 8) +
                    ((src[srcIndex + 2] & 0xFF) << 16);

            writeBase64Chars(dst, dstIndex, 4, bits);
        }

        // Encode the remaining one or two bytes and pad
        switch (srcLen - srcIndex) {

            // one byte left
            case 1:
                // The two chars carry 12 bits, which covers the single byte. The checks below
                // always pass here because dstLen holds room for the pads.
                writeBase64Chars(dst, dstIndex, 2, src[srcIndex] & 0xFF);
                if (dstIndex + 2 < dstLen) {
                    dst[dstIndex + 2] = '=';  // pad char
                }
                if (dstIndex + 3 < dstLen) {
                    dst[dstIndex + 3] = '=';  // pad char
                }
                break;

            // two bytes left
            case 2:
                writeBase64Chars(dst, dstIndex, 3,
                        (src[srcIndex] & 0xFF) +
                                ((src[srcIndex + 1] & 0xFF) << 8));
                if (dstIndex + 3 < dstLen) {
                    dst[dstIndex + 3] = '=';  // pad char
                }
                break;
        }

        return dst;
    }

    /**
     * Writes the low 6 * index bits of srcInt as index Base64 chars
     * into dst starting at dstOff, most significant block first.
     * No bounds checks are made.
     *
     * @param dst Byte array to write output bytes to
     * @param dstOff dst write offset
     * @param index number of chars to write
     * @param srcInt integer holding the Base64 blocks
     * @return dst with the encoded chars added.
     */
    public static byte[] writeBase64Chars(byte[] dst, int dstOff, int index, int srcInt) {

        // Writes right to left, so the lowest 6 bits go to dstOff + index - 1. With index 1 or
        // less, exactly one char is written at dstOff.
        int remaining = index - 1;
        int offset = dstOff + remaining;
        while (true) {

            int base64Val = srcInt & 0x3F;

            // Convert raw Base64 block to its char
            byte base64Char;
            if(base64Val < 26) { // A-Z
                base64Char = (byte) (base64Val + 'A');
            } else if (base64Val < 52) { // a-z
                base64Char = (byte) ((base64Val - 26) + 'a');
            } else if (base64Val < 62) { // 0-9
                base64Char = (byte) ((base64Val - 52) + '0');
            } else if (base64Val == 62) {
                base64Char = '+';
            } else {
                base64Char = '/';
            }

            // Write to destination and shift down raw Base64 block
            dst[offset] = base64Char;
            srcInt >>>= 6;
            // The loop ends after index chars. srcInt has already been shifted, so any higher bits
            // are dropped.
            if (remaining <= 0) {
                return dst;
            }
            remaining--;
            offset--;
        }
    }

    /**
     * Reads up to srcLen Base64 chars starting at srcOff, most
     * significant block first, and stops at the first char outside
     * the alphabet. '.' is read like '+'. No bounds checks are made
     * on srcOff.
     *
     * @param src Byte array to read input bytes from.
     * @param srcOff Offset from which to begin reading
     * @param srcLen Number of 6-bit Base64 blocks
     * @return integer holding the decoded Base64 blocks
     */
    public static int readBase64Value(byte[] src, int srcOff, int srcLen) {

        int accum;
        // This is the read end, clamped to src.length. A short tail reads fewer chars and yields a
        // smaller value instead of throwing.
        int bitShift = (srcOff + srcLen > src.length ? src.length : srcOff + srcLen);
        int base64Char = 0;

        // Bytes below '+' (43), including negative bytes, end the read. Chars read so far are
        // kept.
        for (accum = 0; srcOff < bitShift && (base64Char = src[srcOff]) >= 43; srcOff++) {

            if (base64Char < 0x41) {  // b < 'A'
                if (base64Char < 0x30) { // b <= 0x2F
                    // '.' maps to 62 just like '+'. Any other char from ',' to '/' other than '/'
                    // stops the read.
                    if (base64Char == 43 || base64Char == 46) {
                        base64Char = 0x3E;  // '+', or '.'
                    } else if (base64Char == 47) {
                        base64Char = 0x3F;  // '/'
                    } else break;
                } else if (base64Char <= 0x39)  {   // b <= '9'
                    base64Char -= 0x30;
                    base64Char += 52;
                } else break;
            } else {

                // After subtracting 'A', values 0..25 are uppercase. Anything above 25 must land
                // in 26..51 after the 6-char gap or the read stops.
                base64Char -= 0x41;
                if (base64Char > 0x19) {

                    // lowercase letters follow after a gap of six chars
                    base64Char -= 6;
                    if (base64Char < 0x1A || base64Char > 0x33)
                        break;
                }
            }
            // Encode bits in-place
            accum = (accum << 6) + base64Char;
        }

        return accum;
    }
}
