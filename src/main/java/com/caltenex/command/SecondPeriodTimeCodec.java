/*
 * Builds the same frames as PeriodTimeCodec, but with command -126 for the query and 114 for
 * setting the period.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;

public class SecondPeriodTimeCodec {
    public static byte[] encodeQuery() {
        return PacketFramer.frame(-126, null);
    }

    public static byte[] encodePeriodTime(CRPPeriodTimeInfo periodTimeInfo) {
        // The payload order is start hour, start minute, end hour, end minute. Each is cast to a
        // single byte.
        byte[] command72 = new byte[]{
                (byte) periodTimeInfo.getStartHour(),
                (byte) periodTimeInfo.getStartMinute(),
                (byte) periodTimeInfo.getEndHour(),
                (byte) periodTimeInfo.getEndMinute(),
        };
        return PacketFramer.frame(114, command72);
    }
}
