/*
 * Wraps a command number and an optional payload in the device packet header. The header is FE EA,
 * a flag byte chosen from the configured MTU, the total packet length, then the command byte, and
 * the payload follows. The encoders in this package pass their payloads through frame.
 */
package com.caltenex.command;

import com.caltenex.config.ConfigHolder;

/**
 * 数据包封装
 */
public class PacketFramer {

    /**
     * Reads the MTU from the shared ConfigHolder on each call, so frame follows later MTU changes.
     */
    public static int getPayloadLimit() {
        return ConfigHolder.getInstance().getMtu();
    }

    public static byte[] frame(int cmd, byte[] payload) {
        int payloadLen = payload != null ? payload.length : 0;
        // Five header bytes precede the payload; a null or empty payload yields a bare five-byte
        // packet.
        int dsTotalLen = payloadLen + 5;
        int maxLen = getPayloadLimit();

        byte[] packetData = new byte[dsTotalLen];
        packetData[0] = (byte) 0xFE;
        packetData[1] = (byte) 0xEA;
        // An MTU of exactly 20 selects 0x10; any other value selects 0x20.
        packetData[2] = (maxLen == 20) ? (byte) 0x10 : (byte) 0x20;
        // Length and command are cast to a byte, so only their low eight bits survive.
        packetData[3] = (byte) dsTotalLen;
        packetData[4] = (byte) cmd;

        if (payloadLen > 0) {
            System.arraycopy(payload, 0, packetData, 5, payload.length);
        }

        return packetData;
    }
}
