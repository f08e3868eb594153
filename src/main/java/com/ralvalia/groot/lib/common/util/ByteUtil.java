package com.ralvalia.groot.lib.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Byte arrays: hex text, slices, joins and ints. Ints are little-endian unless an order is given.
 */
public class ByteUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Upper-case hex, two digits a byte ("" for null).
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /**
     * The bytes of hex text ("9000" gives {0x90, 0x00}).
     */
    public static byte[] stringToBytes(String hex) {
        if (hex == null) {
            return EMPTY_BYTES;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The bytes from start to end, both included.
     */
    public static byte[] getBytes(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end + 1);
    }

    public static boolean byteEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] fromInt(int value) {
        return intToBytes(value, ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] intToBytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    /**
     * The int of up to four bytes in the given order.
     */
    public static int bytesToInt(byte[] bytes, ByteOrder order) {
        byte[] four = new byte[4];
        if (order == ByteOrder.LITTLE_ENDIAN) {
            System.arraycopy(bytes, 0, four, 0, Math.min(4, bytes.length));
        } else {
            int n = Math.min(4, bytes.length);
            System.arraycopy(bytes, bytes.length - n, four, 4 - n, n);
        }
        return ByteBuffer.wrap(four).order(order).getInt();
    }

    /**
     * A then b; a null side counts as empty.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        a = a == null ? EMPTY_BYTES : a;
        b = b == null ? EMPTY_BYTES : b;
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    /**
     * Copies src from srcOffset to its end into dest at destOffset.
     */
    public static void copy(byte[] dest, byte[] src, int destOffset, int srcOffset) {
        System.arraycopy(src, srcOffset, dest, destOffset, src.length - srcOffset);
    }
}
