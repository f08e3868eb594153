/*
 * Builds the command -124 frame, which has no payload.
 */
package com.caltenex.command;

public class SupportWatchFaceQueryEncoder {
    public static byte[] encode() {
        return PacketFramer.frame(-124, null);
    }
}
