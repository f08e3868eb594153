/*
 * Reads the first byte of a reply, giving -1 when it is null or empty, and builds the command-30
 * frame whose one-byte payload is the watch face number.
 */
package com.caltenex.command;

public class DisplayWatchFaceEncoder {
    public static byte readFirstByteOrMinusOne(byte[] data) {
        if (data != null && data.length > 0) {
            return data[0];
        }
        return -1;
    }

    public static byte[] encode(int watchFace) {
        byte[] command1E = new byte[]{(byte) watchFace};
        return PacketFramer.frame(30, command1E);
    }
}
