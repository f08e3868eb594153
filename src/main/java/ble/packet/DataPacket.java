/*
 * Serializes one chunk as its two-byte header followed by the payload.
 */
package ble.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 数据分包
 * <p>
 * 数据包结构:
 * [0-1] 包头
 * [2-] 数据
 */
public class DataPacket extends Packet {
    /**
     * 2字节包头
     */
    public byte[] header;
    /**
     * 分包数据
     */
    public byte[] payload;

    public byte[] toBytes() {
        // Assumes header is exactly two bytes and both arrays are non-null; a 20-byte payload
        // yields 22 bytes.
        ByteBuffer buffer = ByteBuffer
                .allocate(2 + payload.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(header);
        buffer.put(payload);
        return buffer.array();
    }
}
