/*
 * Builds a four-byte payload for command -78: a fixed 0x04, the alert value as one byte, then the
 * threshold as two bytes from ByteUtils.toShortBytes.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class Cmd78Encoder {
    public static byte[] encode(int lowBatteryAlert, int lowBatteryThreshold) {
        byte[] command4E = new byte[4];

        command4E[0] = (byte) 0x04;
        command4E[1] = (byte) lowBatteryAlert;

        byte[] threshold = ByteUtils.toShortBytes(lowBatteryThreshold);
        command4E[2] = threshold[0];
        command4E[3] = threshold[1];
        // The byte cast in PacketFramer writes command -78 as 0xB2.
        return PacketFramer.frame(-78, command4E);
    }
}
