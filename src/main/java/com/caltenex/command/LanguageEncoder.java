package com.caltenex.command;

public class LanguageEncoder {
    public static byte[] encode(int cmd27) {
        byte[] payload = new byte[]{(byte) cmd27};
        return PacketFramer.frame(27, payload);
    }
}
