/*
 * Builds single-packet commands: 31, 52, 53 and 54 carry one byte, while 47 and 55 carry none and
 * yield bare five-byte frames.
 */
package com.caltenex.command;

public class MiscCodec {

    public static byte[] encode31(int second) {
        // Zero or negative seconds become 0, and values above 255 keep only their low eight bits,
        // so 300 is sent as 44.
        byte[] command1F = new byte[]{(byte) (second > 0 ? second : 0)};
        return PacketFramer.frame(31, command1F);
    }

    public static byte[] encode55() {
        return PacketFramer.frame(55, null);
    }

    public static byte[] encode52(byte switchSpO2) {
        byte[] command = new byte[]{switchSpO2};
        return PacketFramer.frame(52, command);
    }

    public static byte[] encode47() {
        return PacketFramer.frame(47, null);
    }

    public static byte[] encode54(byte switchBodyTemp) {
        byte[] command54 = new byte[]{switchBodyTemp};
        return PacketFramer.frame(54, command54);
    }

    public static byte[] encode53(byte switchECG) {
        byte[] command53 = new byte[]{switchECG};
        return PacketFramer.frame(53, command53);
    }
}
