package com.lanretro.util;

/**
 * A small set of array utilities and should be fast enough.
 * 
 */
public final class ArrayUtils {
    private ArrayUtils() {}

    /**
     * Copy the specified array, truncating or padding with zeros (if necessary).
     * copysource to result with 0 filling or truncating the tail to match the newLength.
     * @param source the source to be copied
     * @param newLength the length of the copied length
     * @return the copied array
     */
    public static byte[] copyOf(byte[] source, int newLength) {
        // A negative newLength throws NegativeArraySizeException. Bytes beyond the source length
        // stay zero, e.g. copyOf({1,2}, 4) gives {1,2,0,0}.
        byte[] result = new byte[newLength];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, newLength));
        return result;
    }

    /**
     * Copy the specified range of the specified array into a new array.
     *
     * <p>If the length of the range (<tt>to - from</tt>) is less than zero,
     * an IllegalArgumentException is thrown.
     *
     * @param source the array from which a range is to be copied
     * @param from the initial index of the range to be copied, inclusive
     * @param to the final index of the range to be copied, exclusive.
     * (This index may lie outside the array.)
     * @return a new array containing the specified range from the original array,
     *     truncated or padded with zeros to obtain the required length
     */
    public static byte[] copyOfRange(byte[] source, final int from,
                                     final int to) {
        final int length = to - from;
        if (length < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        byte[] result = new byte[length];
        // The copy is clamped to what the source holds past from, so the tail stays zero. A from
        // greater than source.length makes the count negative, and arraycopy then throws.
        System.arraycopy(source, from, result, 0, Math.min(source.length - from, length));
        return result;
    }
}
