package com.ralvalia.groot.lib.ble.beacon;

import java.util.List;

/**
 * Finds the manufacturer specific data (AD type 0xFF) with the app's company id and reads the
 * product id after it, both little-endian; null when there is none.
 */
public final class RalvaliaManuFacturerPacketParser {
    private static final int TYPE_MANUFACTURER = 0xFF;
    public static final int COMPANY_ID = 0x0A8F;

    private RalvaliaManuFacturerPacketParser() {
    }

    public static RalvaliaManuFacturerPacket parse(List<BleAdvertise> advertises) {
        for (BleAdvertise advertise : advertises) {
            byte[] d = advertise.data;
            if (advertise.type == TYPE_MANUFACTURER && d.length >= 4
                    && ((d[0] & 0xff) | (d[1] & 0xff) << 8) == COMPANY_ID) {
                RalvaliaManuFacturerPacket packet = new RalvaliaManuFacturerPacket();
                packet.productId = (d[2] & 0xff) | (d[3] & 0xff) << 8;
                return packet;
            }
        }
        return null;
    }
}
