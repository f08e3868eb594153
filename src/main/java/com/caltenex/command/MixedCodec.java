/*
 * Builds two unrelated frames: command 59 with a fixed 0x04 before the type byte, and command 63
 * with one byte.
 */
package com.caltenex.command;

public class MixedCodec {
    public static byte[] encodeType4(byte type) {
        byte[] payload = new byte[]{0x04, type};
        return PacketFramer.frame(59, payload);
    }

    public static byte[] encode(int cmd3F) {
        byte[] command3F = new byte[]{(byte) cmd3F};
        return PacketFramer.frame(63, command3F);
    }
}
