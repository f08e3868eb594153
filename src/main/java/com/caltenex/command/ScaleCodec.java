/*
 * Frames command 50 as a query with no payload and command 51 carrying the one-byte switch value.
 */
package com.caltenex.command;

public class ScaleCodec {
    public static byte[] encodeQuery() {
        return PacketFramer.frame(50, null);
    }

    public static byte[] encode(byte switcher) {
        byte[] command = new byte[]{switcher};
        return PacketFramer.frame(51, command);
    }
}
