package com.ralvalia.ble.common.stack;

import java.util.Arrays;

/**
 * Byte helpers of the handshakes: the fixed 4-byte session words go out little-endian.
 */
public final class BleByteUtils {
    private BleByteUtils() {
    }

    public static byte[] fromInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static boolean byteEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
