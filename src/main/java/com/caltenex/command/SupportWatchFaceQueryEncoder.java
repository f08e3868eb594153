package com.caltenex.command;

public class SupportWatchFaceQueryEncoder {
    public static byte[] encode() {
        byte[] command84 = null;
        return PacketFramer.frame(-124, command84);
    }
}
