package com.caltenex.util;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a 16-bit value
 * as two big-endian bytes.
 */
public class ByteUtil {
    public static byte[] toUint16Bytes(int value) {
        return ByteUtils.toShortBytes(value);
    }
}
