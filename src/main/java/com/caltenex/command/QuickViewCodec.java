/*
 * Reads the quick-view flag from a reply, and frames command 40 as a query and command 24 as the
 * switch.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

public class QuickViewCodec {

    public static boolean readFlag(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return false;
        }

        // Only a first byte of exactly 0x01 reads as on. A null or empty reply reads as off.
        return rawData[0] == 0x01;
    }

    public static byte[] encodeQuery() {
        return PacketFramer.frame(40, null);
    }

    public static byte[] encodeSwitch(boolean switcher) {
        // The switch payload is 1 for on and 0 for off.
        byte[] command18 = new byte[]{(byte) (switcher ? 1 : 0)};
        return PacketFramer.frame(24, command18);
    }
}
