/*
 * Reduces the CRC32 of a byte range to a single byte.
 */
package com.lanretro.util;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Generate one byte CRC
 *
 */
public class ByteCRC {
    // 1 byte CRC
    public static byte getCRC(byte[] guid, final int offset, final int length) {
        byte crc = 0;
        CRC32 checksum = new CRC32();
        checksum.update(guid, offset, length);

        long totalSum = checksum.getValue();
        byte[] totalSumBuffer = ByteBuffer.allocate(8).putLong(totalSum).array();
        // The eight big-endian bytes of the long are summed with byte overflow, so the result is
        // their sum modulo 256; the four upper bytes are zero because CRC32 values fit in 32 bits.
        for (int i = 0; i < totalSumBuffer.length; i++) {
            crc += totalSumBuffer[i];
        }

        return crc;
    }
}
