package com.ralvalia.groot.lib.ble.beacon;

import java.util.List;

/**
 * Finds the 0xFE95 service data (AD type 0x16) and reads the product id after the frame
 * control, little-endian; null when there is none.
 */
public final class MiotPacketParser {
    private static final int TYPE_SERVICE_DATA = 0x16;
    private static final int SERVICE_MI = 0xFE95;

    private MiotPacketParser() {
    }

    public static MiotPacket parse(List<BleAdvertise> advertises) {
        for (BleAdvertise advertise : advertises) {
            byte[] d = advertise.data;
            if (advertise.type == TYPE_SERVICE_DATA && d.length >= 6
                    && ((d[0] & 0xff) | (d[1] & 0xff) << 8) == SERVICE_MI) {
                MiotPacket packet = new MiotPacket();
                packet.productId = (d[4] & 0xff) | (d[5] & 0xff) << 8;
                return packet;
            }
        }
        return null;
    }
}
