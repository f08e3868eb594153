package com.caltenex.command;

public class Cmd123Encoder {
    public static byte[] encode(byte switchGyro) {
        byte[] command2A = new byte[]{switchGyro};
        return PacketFramer.frame(123, command2A);
    }
}
