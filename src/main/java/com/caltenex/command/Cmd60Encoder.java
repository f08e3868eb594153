/*
 * Frames a one-byte type, keeping only its low eight bits, as the payload of command 60 or 62.
 */
package com.caltenex.command;

public class Cmd60Encoder {
    public static byte[] encodeCommand60(int type) {
        byte[] command60 = new byte[]{(byte) type};
        return PacketFramer.frame(60, command60);
    }

    public static byte[] encodeCommand62(int type) {
        byte[] command62 = new byte[]{(byte) type};
        return PacketFramer.frame(62, command62);
    }
}
