/*
 * Frames the single switch byte as command 51's one-byte payload.
 */
package com.caltenex.command;

public class Cmd51Encoder {
    public static byte[] encode(byte switchBloodPressure) {
        byte[] command = new byte[]{switchBloodPressure};
        return PacketFramer.frame(51, command);
    }
}
