package com.caltenex.util;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: byte helpers
 * of the command codecs. Multi-byte values are big-endian.
 */
public class ByteUtils {
    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static byte[] toShortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] toIntBytes(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToShort(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int binaryToInt(String binary) {
        return Integer.parseInt(binary, 2);
    }

    public static byte charToByte(char c) {
        return (byte) c;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
