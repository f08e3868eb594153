/*
 * Handles time commands and time-zone arithmetic. encodeCurrentTime sends the local wall-clock
 * time under command 49, as epoch seconds read in GMT+8. toGmt8Millis applies a comparable shift
 * to a millisecond value, encode frames one byte under command 23, and readFirstByte reads a
 * status byte.
 */
package com.caltenex.command;

import com.caltenex.util.ByteUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeCodec {

    /**
     * Returns the first byte sign-extended; null or empty input returns -1, the same value a first
     * byte of 0xFF yields.
     */
    public static int readFirstByte(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return -1;
        }

        return rawData[0];
    }

    public static long toGmt8Millis(long rawMillis) {
        java.util.TimeZone systemTimeZone = java.util.TimeZone.getDefault();
        int standardOffset = systemTimeZone.getRawOffset();
        int dstOffset = systemTimeZone.getDSTSavings();

        // DST is checked at the given instant, not at the current time.
        boolean isInDst = systemTimeZone.inDaylightTime(new Date(rawMillis));

        java.util.TimeZone gmt8TimeZone = java.util.TimeZone.getTimeZone("GMT+8");
        int gmt8Offset = gmt8TimeZone.getRawOffset();

        // The result is rawMillis minus the local raw offset plus the GMT+8 offset, minus DST
        // savings when active; in UTC+2 without DST that is rawMillis + 6 hours.
        long offsetToGmt8 = standardOffset - gmt8Offset;

        long gmt8Millis = rawMillis - offsetToGmt8;
        if (isInDst) {
            gmt8Millis -= dstOffset;
        }

        return gmt8Millis;
    }

    public static byte[] encode(int cmd31) {
        byte[] command31 = new byte[]{(byte) cmd31};
        return PacketFramer.frame(23, command31);
    }

    public static byte[] encodeCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowStr = sdf.format(new Date());

        // Reading the local-format text back as GMT+8 shifts the instant: 10:00 local in UTC+2
        // (08:00 UTC) parses as 10:00 GMT+8, which is 02:00 UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date dataTime = null;
        try {
            dataTime = sdf.parse(nowStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing fails the exception is printed and null is returned instead of a packet.
        byte[] timePacketBytes = null;
        if (dataTime != null) {
            // Milliseconds are dropped; four bytes from ByteUtils.toIntBytes fill the payload,
            // followed by a constant 0x08.
            long timeInSeconds = dataTime.getTime() / 1000;
            byte[] timeBytes = ByteUtils.toIntBytes(timeInSeconds);

            byte[] content31 = new byte[5];
            System.arraycopy(timeBytes, 0, content31, 0, 4);
            content31[4] = 0x08;

            timePacketBytes = PacketFramer.frame(49, content31);
        }

        return timePacketBytes;
    }
}
