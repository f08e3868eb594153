/*
 * Reads the sedentary-reminder flag from a reply, and frames command 45 as a query and command 29
 * as the switch.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class SedentaryReminderCodec {
    public static boolean readFlag(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return false;
        }

        // Only 0x01 in the first byte means on. A null or empty reply reads as off.
        return rawData[0] == 0x01;
    }

    public static byte[] encodeQuery() {
        return PacketFramer.frame(45, null);
    }

    public static byte[] encodeSwitch(boolean switcher) {
        // The switch payload is 1 for on and 0 for off.
        byte[] command1D = new byte[]{(byte) (switcher ? 1 : 0)};
        return PacketFramer.frame(29, command1D);
    }
}
