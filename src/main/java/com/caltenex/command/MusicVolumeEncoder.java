/*
 * Frames command 89 with the volume cut to its low byte.
 */
package com.caltenex.command;

public class MusicVolumeEncoder {
    public static byte[] encode(int volume) {
        byte[] command59 = new byte[]{(byte) volume};
        return PacketFramer.frame(89, command59);
    }
}
