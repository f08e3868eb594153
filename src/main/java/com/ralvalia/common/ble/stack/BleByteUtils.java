package com.ralvalia.common.ble.stack;

/**
 * Byte helpers of the handshakes: the fixed 4-byte command words go out little-endian.
 */
public final class BleByteUtils {

    private BleByteUtils() {
    }

    public static byte[] fromInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
