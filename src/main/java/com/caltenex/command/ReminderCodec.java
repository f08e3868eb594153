/*
 * The three fixed-mode helpers delegate to encodeMode, which frames one mode byte under command
 * 90. They differ only in the mode value: 0, 1 or 2.
 */
package com.caltenex.command;

public class ReminderCodec {

    public static byte[] encodeModeTwo() {
        return encodeMode((byte) 0x02);
    }

    public static byte[] encodeMode(byte mode) {
        byte[] command5A = new byte[]{mode};
        return PacketFramer.frame(90, command5A);
    }

    public static byte[] encodeModeOne() {
        return encodeMode((byte) 0x01);

    }

    public static byte[] encodeModeZero() {
        return encodeMode((byte) 0x00);
    }
}
