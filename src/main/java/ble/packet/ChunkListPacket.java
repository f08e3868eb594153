/*
 * Builds a byte packet: fixed header, marker 0x01, a type byte, then each chunk entry in list
 * order.
 */
package ble.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * 分包列表(至少4字节)
 * <p>
 * 数据包结构:
 * [0-1] 包头
 * [2] 0x01
 * [3] 包类型
 * [4-N] 分包列表(每两个字节一项)
 */
public class ChunkListPacket extends Packet {
    /**
     * 包类型
     */
    public byte type;
    /**
     * 分包列表
     */
    public List<byte[]> chunks;

    public ChunkListPacket(byte type) {
        this.type = type;
    }

    public byte[] toBytes() {
        // Sized at two bytes per entry, so every entry must be two bytes: three entries give 4 +
        // 3*2 = 10 bytes; a null list yields only the 4-byte prefix.
        ByteBuffer buffer = ByteBuffer
                .allocate(chunks != null ? 4 + chunks.size() * 2 : 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(PacketConstants.HEADER);
        buffer.put((byte) 0x01);
        buffer.put(type);
        if (chunks != null) {
            for (int i = 0, size = chunks.size(); i < size; i++) {
                buffer.put(chunks.get(i));
            }
        }
        return buffer.array();
    }


}
