/*
 * Decodes a little-endian step goal from a reply, and frames command 38 as a query with no payload
 * and command 22 to set a goal, its payload made by ByteUtils.toIntBytes.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class GoalStepCodec {

    public static int decodeUnsignedShort(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return 0;
        }

        if (rawData.length < 2) {
            return 0;
        }

        // Replies under two bytes give 0 above.
        int hrLen = 0;
        int hrVal = 0;
        // Two bytes are read as 16 bits, e.g. 0x10, 0x27 gives 0x2710 = 10000. Three or more are
        // read as 24 bits from the first three bytes, e.g. 0xA0, 0x86, 0x01 gives 0x0186A0 =
        // 100000. Any later bytes are ignored.
        if (rawData.length == 2) {
            hrLen = rawData[0] & 0xFF;
            hrVal = (rawData[1] << 8 & 0xFF00);
        } else {
            hrLen = (rawData[0] & 0xFF) | (rawData[1] << 8 & 0xFF00);
            hrVal = (rawData[2] << 24) >>> 8;
        }

        int value = (hrLen | hrVal);

        return value;
    }

    public static byte[] encodeQuery() {
        return PacketFramer.frame(38, null);
    }

    public static byte[] encodeValue(int value) {
        return PacketFramer.frame(22, ByteUtils.toIntBytes(value));
    }
}
