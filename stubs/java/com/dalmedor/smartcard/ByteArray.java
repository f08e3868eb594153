/*
 * Stand-in for the smart-card SDK's byte array view (part of the card-service SDK, not served).
 */
package com.dalmedor.smartcard;

import java.util.Arrays;

public class ByteArray {
    private final byte[] bytes;

    private ByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteArray wrap(byte[] bytes) {
        return new ByteArray(bytes.clone());
    }

    public static ByteArray wrap(byte[] bytes, int offset, int length) {
        return new ByteArray(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        return Coder.bytesToHexString(bytes);
    }
}
