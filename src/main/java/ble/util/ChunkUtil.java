package ble.util;

import ble.packet.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Splitting a frame into the packets of one write each: every packet carries a 2-byte header
 * (its number from 1, little-endian) and at most mtu - 5 bytes of the frame (3 bytes of the MTU
 * are the ATT header).
 */
public final class ChunkUtil {
    private ChunkUtil() {
    }

    public static int payloadSize(int mtu) {
        return Math.max(1, mtu - 3 - 2);
    }

    /**
     * Packets needed for length bytes: 250 bytes with mtu 23 (18 per packet) give 14; an empty
     * frame still takes one.
     */
    public static int calculateChunkCount(int length, int mtu) {
        int per = payloadSize(mtu);
        return Math.max(1, (length + per - 1) / per);
    }

    public static List<DataPacket> split(byte[] data, int count, int mtu) {
        int per = payloadSize(mtu);
        List<DataPacket> packets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int start = i * per;
            int end = Math.min(data.length, start + per);
            DataPacket packet = new DataPacket();
            packet.header = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (i + 1)).array();
            packet.payload = new byte[Math.max(0, end - start)];
            if (end > start) {
                System.arraycopy(data, start, packet.payload, 0, end - start);
            }
            packets.add(packet);
        }
        return packets;
    }
}
