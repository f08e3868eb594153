/*
 * Frames command 123 with the one-byte music state as its payload.
 */
package com.caltenex.command;

public class MusicStateEncoder {
    public static byte[] encode(byte state) {
        byte[] command2A = new byte[]{state};
        return PacketFramer.frame(123, command2A);
    }
}
