package com.caltenex.command;

public class PastStepsEncoder {
    public static byte[] encode(int cmd25) {
        byte[] payload = new byte[]{(byte) cmd25};
        return PacketFramer.frame(25, payload);
    }
}
