package com.caltenex.message;

import com.caltenex.ble.conn.bean.CRPMessageInfo;
import com.caltenex.command.PacketFramer;
import com.caltenex.command.TextEncoder;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a notification
 * as command 65, [type][UTF-8 text cut to the watch's 120 bytes]; an empty command 65 ends the
 * call alert.
 */
public class MessageEncoder {
    public static final int COMMAND_MESSAGE = 65;

    public static byte[] encodeMessage(CRPMessageInfo messageInfo) {
        String message = messageInfo.getMessage() != null ? messageInfo.getMessage() : "";
        byte[] text = TextEncoder.truncateText(message).getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[1 + text.length];
        payload[0] = (byte) messageInfo.getType();
        System.arraycopy(text, 0, payload, 1, text.length);
        return PacketFramer.frame(COMMAND_MESSAGE, payload);
    }

    public static byte[] encodeEmptyMessage() {
        return PacketFramer.frame(COMMAND_MESSAGE, null);
    }
}
