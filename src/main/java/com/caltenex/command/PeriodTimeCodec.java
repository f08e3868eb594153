/*
 * Frames command -127 as a query with no payload, and command 113 to set a period given by its
 * start and end times.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;

public class PeriodTimeCodec {
    public static byte[] encodeQuery() {
        return PacketFramer.frame(-127, null);
    }

    public static byte[] encodePeriodTime(CRPPeriodTimeInfo periodTimeInfo) {
        // The payload order is start hour, start minute, end hour, end minute, one byte each. Each
        // int is cast, so only its low 8 bits are sent.
        byte[] command71 = new byte[]{
                (byte) periodTimeInfo.getStartHour(),
                (byte) periodTimeInfo.getStartMinute(),
                (byte) periodTimeInfo.getEndHour(),
                (byte) periodTimeInfo.getEndMinute(),
        };
        return PacketFramer.frame(113, command71);
    }
}
