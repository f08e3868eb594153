/*
 * Builds the drink-water reminder packets: an empty query and a seven-byte period setting share
 * command 119, and a one-byte enable packet uses command -121.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo;

public class DrinkWaterCodec {
    /**
     * An empty array frames the same as null, giving a bare five-byte packet.
     */
    public static byte[] encodeQuery() {
        byte[] payloadData = new byte[]{};
        return PacketFramer.frame(119, payloadData);
    }

    public static byte[] encodePeriod(CRPDrinkWaterPeriodInfo peridoInfo) {
        // Layout: two fixed 0x01 bytes, then start hour, start minute, count, period and current
        // cups, each cast to one byte.
        byte[] payload = new byte[7];
        payload[0] = (byte) 0x01;
        payload[1] = (byte) 0x01;

        payload[2] = (byte) peridoInfo.getStartHour();
        payload[3] = (byte) peridoInfo.getStartMinute();

        payload[4] = (byte) peridoInfo.getCount();
        payload[5] = (byte) peridoInfo.getPeriod();

        payload[6] = (byte) peridoInfo.getCurrentCups();

        return PacketFramer.frame(119, payload);
    }

    public static byte[] encodeEnable() {
        byte[] payload = new byte[]{0x01};
        // The byte cast in PacketFramer writes command -121 as 0x87.
        return PacketFramer.frame(-121, payload);
    }
}
