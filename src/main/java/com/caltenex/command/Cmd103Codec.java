/*
 * Frames command 103 with two bytes: sub-code 0x0C to start or 0x0D to stop, followed by dataType
 * cut to one byte.
 */
package com.caltenex.command;

public class Cmd103Codec {
    public static byte[] encodeStart(int dataType) {
        byte[] payloadData = new byte[]{(byte) 0x0C, (byte) dataType};
        return PacketFramer.frame(103, payloadData);
    }

    public static byte[] encodeStop(int dataType) {
        byte[] payloadData = new byte[]{(byte) 0x0D, (byte) dataType};
        return PacketFramer.frame(103, payloadData);
    }
}
