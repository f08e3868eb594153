package com.ralvalia.ble.connector.utils;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * "0a1B" to {0x0a, 0x1b}; null or empty gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return ByteUtil.EMPTY_BYTES;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
