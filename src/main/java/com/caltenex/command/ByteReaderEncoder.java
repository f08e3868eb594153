package com.caltenex.command;

public class ByteReaderEncoder {
    public static byte readFirstByteOrMinusOne(byte[] data) {
        if (data != null && data.length > 0) {
            return data[0];
        }
        return -1;
    }

    public static byte[] encode(int raiseSportState) {
        byte[] command1E = new byte[]{(byte) raiseSportState};
        return PacketFramer.frame(30, command1E);
    }
}
