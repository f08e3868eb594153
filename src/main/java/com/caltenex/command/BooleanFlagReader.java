/*
 * Returns true only when the first byte is exactly 0x01; null or empty input gives false.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class BooleanFlagReader {
    public static boolean readFlag(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return false;
        }

        return rawData[0] == 0x01;
    }
}
