/*
 * Frames command 25 with the type cut to its low byte.
 */
package com.caltenex.command;

public class PastStepsEncoder {
    public static byte[] encode(int type) {
        byte[] payload = new byte[]{(byte) type};
        return PacketFramer.frame(25, payload);
    }
}
