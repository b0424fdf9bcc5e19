/*
 * Reduces a byte range to a one-byte checksum. It computes a CRC32 over the range, writes the
 * value as a big-endian long, and adds up the eight bytes.
 */
package com.lanretro.common.util;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class ByteCRC {
    public static byte getCRC(byte[] bytes, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, offset, length);
        
        long value = crc.getValue();
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        byteBuffer.putLong(value);
        
        byte[] crcResult = byteBuffer.array();
        // The bytes are added as signed values (-128..127), and the cast keeps only the low eight
        // bits of the sum. The top four bytes are always zero because CRC32 values fit in 32 bits.
        int checkSum = 0;
        for(int i = 0; i < Long.SIZE / Byte.SIZE; i++) {
            checkSum += crcResult[i];
        }
        
        return (byte)checkSum;
    }
}
