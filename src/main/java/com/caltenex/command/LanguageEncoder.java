/*
 * Frames command 27 with the language code cut to its low byte.
 */
package com.caltenex.command;

public class LanguageEncoder {
    public static byte[] encode(int language) {
        byte[] payload = new byte[]{(byte) language};
        return PacketFramer.frame(27, payload);
    }
}
