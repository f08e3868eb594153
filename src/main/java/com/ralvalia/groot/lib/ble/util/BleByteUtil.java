/*
 * Static helpers for byte arrays used around BLE code: unsigned conversion, lowercase hex
 * rendering, stripping a repeated leading byte, left-padding to a fixed length, and an all-0xFF
 * test. The methods are independent and keep no state. The only shared value is the empty-array
 * constant, which stripLeadingByte returns when every byte matches the target.
 */
package com.ralvalia.groot.lib.ble.util;

import com.ralvalia.groot.lib.common.util.ByteUtil;

import java.util.Arrays;

public class BleByteUtil {
    public final static byte[] EMPTY_BYTES = new byte[0];

    /**
     * 把一个byte转换成无符号类型的值
     */
    public static int toUnsigned(byte b) {
        // Masking with 0xff drops the sign extension, so (byte) 0xFE, which is -2 as a Java byte,
        // yields 254.
        int value = b & 0xff;
        return value;
    }

    /**
     * 把byte数字转为16进制字节串
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (!isNullOrEmpty(bytes)) {
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes exactly two lowercase hex digits, so {0x0A, (byte) 0xFF} gives
                // "0aff". Null or empty input gives "".
                sb.append(String.format("%02x", bytes[i]));
            }
        }
        return sb.toString();
    }

    public static byte[] stripLeadingByte(final byte[] bytes, byte targetByte) {
        if (ByteUtil.isEmpty(bytes)) {
            return bytes;
        }
        //找到第一个非targetByte的常量位置
        int firstNonZeroLocation = -1;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != targetByte) {
                firstNonZeroLocation = i;
                break;
            }
        }
        //全部是targetByte
        if (firstNonZeroLocation == -1) {
            return EMPTY_BYTES;
        } else {
            // Example: {0, 0, 5, 0} with target 0 gives {5, 0}, because only the leading run is
            // removed.
            return Arrays.copyOfRange(bytes, firstNonZeroLocation, bytes.length);
        }
    }

    public static byte[] padLeft(byte[] bytes, int fillCount, byte fillByte) {
        int srcLen = 0;
        if (bytes != null) {
            srcLen = bytes.length;
        }
        // Example: {7, 8} padded to 4 with 0 becomes {0, 0, 7, 8}: i walks back from the end and
        // copies source bytes while j is non-negative, then fills the rest. An input already at
        // least fillCount long is returned as the same array, neither copied nor truncated.
        if (srcLen < fillCount) {
            byte[] newBytes = new byte[fillCount];
            int j = srcLen;
            for (int i = fillCount - 1; i >= 0; i--) {
                j--;
                if (j >= 0) {
                    newBytes[i] = bytes[j];
                } else {
                    newBytes[i] = fillByte;
                }
            }
            return newBytes;
        } else {
            return bytes;
        }
    }

    public static boolean isAllFF(byte[] data) {
        int length = 0;
        if (data != null) {
            length = data.length;
        }
        // A null or empty array skips the loop and counts as all 0xFF.
        for (int i = 0; i < length; i++) {
            if (toUnsigned(data[i]) != 0xFF) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
