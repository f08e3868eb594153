/*
 * Frames command -116 as a query with no payload and command 124 carrying the one-byte type.
 */
package com.caltenex.command;

public class SleepCodec {

    public static byte[] encodeQuery() {
        return PacketFramer.frame(-116, null);
    }

    public static byte[] encode(byte type) {
        byte[] command2A = new byte[]{type};
        return PacketFramer.frame(124, command2A);
    }
}
