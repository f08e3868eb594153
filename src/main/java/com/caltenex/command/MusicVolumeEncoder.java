package com.caltenex.command;

public class MusicVolumeEncoder {
    public static byte[] encode(int cmd59) {
        byte[] command59 = new byte[]{(byte) cmd59};
        return PacketFramer.frame(89, command59);
    }
}
