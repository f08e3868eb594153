/*
 * Frames command -121 as a query with an empty payload, and command 119 carrying the maximum heart
 * rate byte and an enable flag of 1 or 0.
 */
package com.caltenex.command;

public class MaxHeartRateCodec {
    public static byte[] encodeQuery() {
        byte[] payloadData = new byte[]{};
        return PacketFramer.frame(-121, payloadData);
    }

    public static byte[] encode(byte maxHeartRate, boolean enable) {
        byte[] command79 = new byte[]{maxHeartRate, (byte) (enable ? 1 : 0)};
        return PacketFramer.frame(119, command79);
    }
}
