/*
 * Shortens text to a 120-byte UTF-8 budget, appending an ellipsis when it does not fit. encodeText
 * then frames the result, after a one-byte function id, under command 68.
 */
package com.caltenex.command;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class TextEncoder {

    private static final int MAX_BYTES = 120;

    public static String truncateText(String input) {
        int remaining = MAX_BYTES;
        int contentEnd = 0;

        // Counts UTF-8 bytes one UTF-16 unit at a time, and contentEnd counts the units accepted
        // so far.
        for (int idx = 0; idx < input.length(); idx++) {
            String segment = input.substring(idx, idx + 1);
            byte[] encoded = segment.getBytes(StandardCharsets.UTF_8);

            remaining -= encoded.length;

            // Truncation triggers once the running total reaches 120, not only when it passes it:
            // 120 ASCII characters become the first 119 plus the three-byte ellipsis, 122 bytes in
            // all.
            if (remaining <= 0) {
                // 字节数不够，结尾添加 '…' 省略号
                input = TextUtils.concat(input.substring(0, contentEnd), "\u2026").toString();
                break;
            }

            // 当前字符已被容纳，向前推进一位
            contentEnd += 1;
        }

        return input;
    }

    public static byte[] encodeText(byte functionId, String rawText) {
        String finalText = truncateText(rawText);
        byte[] textBytes = finalText.getBytes(StandardCharsets.UTF_8);

        // The payload is the id plus the text bytes, at most 123 bytes (119 accepted, 3 for the
        // ellipsis, 1 id), so the frame length fits in one byte.
        byte[] command44 = new byte[1 + textBytes.length];
        command44[0] = functionId;

        System.arraycopy(textBytes, 0, command44, 1, textBytes.length);
        return PacketFramer.frame(68, command44);
    }
}
