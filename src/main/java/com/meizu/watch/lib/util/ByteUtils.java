package com.meizu.watch.lib.util;

import java.util.Arrays;

/**
 * Byte array helpers for the watch protocol. Numbers are little-endian (low byte first) and read
 * as unsigned, at most 4 bytes.
 */
public class ByteUtils {

    /** A new copy of the array. */
    public static byte[] copyOf(byte[] src) {
        return Arrays.copyOf(src, src.length);
    }

    /** count bytes from offset, as a new array. */
    public static byte[] copyRange(byte[] src, int offset, int count) {
        return Arrays.copyOfRange(src, offset, offset + count);
    }

    /** The little-endian number in length bytes (at most 4) from offset. */
    public static int readIntAt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = Math.min(length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** The little-endian number in the first length bytes. */
    public static int readIntWithLength(byte[] data, int length) {
        return readIntAt(data, 0, length);
    }

    /** The little-endian number in the array's first bytes (up to 4); -1 for null or empty. */
    public static int readInt(byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        return readIntAt(data, 0, data.length);
    }
}
