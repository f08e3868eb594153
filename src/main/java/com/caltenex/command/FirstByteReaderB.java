/*
 * Returns the first byte sign-extended, so 0x80–0xFF come back negative; null or empty input gives
 * -1, as a first byte of 0xFF does.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class FirstByteReaderB {
    public static int readFirstByte(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return -1;
        }

        return rawData[0];
    }
}
