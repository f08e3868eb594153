/*
 * Frames payloadSize's low eight bits as command 61's single payload byte.
 */
package com.caltenex.command;

public class Cmd61Encoder {
    public static byte[] encode(int payloadSize) {
        byte[] command61 = new byte[]{(byte) payloadSize};
        return PacketFramer.frame(61, command61);
    }
}
