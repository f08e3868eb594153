/*
 * Hex conversion delegated to ByteUtil, where only the output case differs.
 */
package com.ralvalia.groot.lib.common.util;

public class StringUtil {

    public static byte[] hexStringToBytes(String hex) {
        return ByteUtil.stringToBytes(hex);
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        // ByteUtil gives upper case, so "9A" becomes "9a".
        return ByteUtil.byteToString(bytes).toLowerCase();
    }
}
