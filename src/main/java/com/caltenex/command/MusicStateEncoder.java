package com.caltenex.command;

public class MusicStateEncoder {
    public static byte[] encode(byte switchGyro) {
        byte[] command2A = new byte[]{switchGyro};
        return PacketFramer.frame(123, command2A);
    }
}
