package com.ralvalia.ble.connector.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers of the BLE stack. Ranges given as (start, end) include both ends.
 */
public final class ByteUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private ByteUtil() {
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * The bytes from start to end, both included.
     */
    public static byte[] getBytes(byte[] bytes, int start, int end) {
        byte[] result = new byte[end - start + 1];
        System.arraycopy(bytes, start, result, 0, result.length);
        return result;
    }

    public static byte[] intToBytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes, 0, 4).order(order).getInt();
    }

    /**
     * The 4 bytes of value, little-endian, as the handshake words go out.
     */
    public static byte[] fromInt(int value) {
        return intToBytes(value, ByteOrder.LITTLE_ENDIAN);
    }

    public static boolean byteEquals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Copies all of src from srcPos into dest at destPos.
     */
    public static void copy(byte[] dest, byte[] src, int destPos, int srcPos) {
        System.arraycopy(src, srcPos, dest, destPos, src.length - srcPos);
    }

    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b & 0xff));
        }
        return builder.toString().trim();
    }
}
