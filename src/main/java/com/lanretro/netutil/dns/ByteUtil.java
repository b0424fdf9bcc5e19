/*
 * Provides static byte-array copy helpers used across the DNS code and an instance reader that
 * walks a private copy of a byte array, decoding unsigned big-endian 8, 16 and 32-bit values. A
 * read advances the position only when enough bytes remain before the limit; otherwise it returns
 * -1 and leaves the position unchanged, so callers can detect a short buffer.
 */
package com.lanretro.netutil.dns;

/**
 * Utility functions for working with byte arrays, plus a simple big-endian
 * reader over a copy of a byte array.
 */
public class ByteUtil {
  private int limit;
  private int position;
  private byte[] data;

  /**
   * Replicates the functionality of java.util.Arrays.copyOf().
   */
  public static byte[] copyOf(byte[] original, int newLength) {
    byte[] copy = new byte[newLength];
    // Copies only as many bytes as both arrays hold, so a larger newLength leaves zero padding;
    // copyOf of a two-byte array to length 4 keeps the two bytes and adds two zeros.
    System.arraycopy(original, 0, copy, 0,
        Math.min(original.length, newLength));
    return copy;
  }

  /**
   * Replicates the functionality of java.util.Arrays.copyOfRange().
   */
  public static byte[] copyOfRange(byte[] original, int start, int end) {
    int originalLength = original.length;
    if (start > end) {
      throw new IllegalArgumentException(start + " > " + end);
    }
    byte[] copy = new byte[end - start];
    // When end runs past the source, the tail stays zero: copying a 3-byte array from 1 to 5
    // yields 4 bytes, two copied and two zero.
    System.arraycopy(original, start, copy, 0,
        Math.min(originalLength - start, end - start));
    return copy;
  }

  public ByteUtil(byte[] data) {
    this.data = new byte[data.length];
    this.data = ByteUtil.copyOf(data, data.length);
    this.position = 0;
    this.limit = this.data.length;
  }

  public int getPosition() {
    return this.position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int readU16() {
    if (this.position + 2 > this.limit) {
      return -1;
    }

    // The high byte comes first, and masking with 0xff stops sign extension, so bytes 0x01 0xFF
    // give 511 rather than a negative value.
    return (((this.data[this.position++] & 0xff) << 8) +
        ((this.data[this.position++] & 0xff) << 0));
  }

  public long readU32() {
    if (this.position + 4 > this.limit) {
      return -1;
    }

    // Each byte is widened to long so a first byte of 0x80 or more gives a value up to 4294967295
    // instead of a negative int.
    return (((long) (this.data[this.position++] & 0xff) << 24) +
        ((long) (this.data[this.position++] & 0xff) << 16) +
        ((long) (this.data[this.position++] & 0xff) << 8) +
        ((long) (this.data[this.position++] & 0xff) << 0));
  }

  public int readU8() {
    if (this.position + 1 > this.limit) {
      return -1;
    }

    return this.data[this.position++] & 0xff;
  }
}
