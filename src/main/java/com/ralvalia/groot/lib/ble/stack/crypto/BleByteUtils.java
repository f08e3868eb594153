package com.ralvalia.groot.lib.ble.stack.crypto;

import java.util.Arrays;

/**
 * Byte helpers of the band's handshakes.
 */
public final class BleByteUtils {

    private BleByteUtils() {
    }

    /**
     * A 4-byte command word as it goes on the wire (little-endian).
     */
    public static byte[] intToBytes(int value) {
        return com.ralvalia.common.ble.stack.BleByteUtils.fromInt(value);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
