/*
 * Builds the 8-byte sequence packet announcing a transfer: forSize fills the length and a random
 * ID with type 0, toBytes serializes them after the header, and getId reads the ID back.
 */
package ble.packet;

import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.RandomUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 序列包(8字节)
 * <p>
 * 数据包结构:
 * [0-1] 包头
 * [2] 0x00
 * [3] 包类型
 * [4-5] 长度(2字节)
 * [6-7] ID(2字节)
 */
public class SequencePacket extends Packet {
    public byte type;
    // 长度(2字节)
    public byte[] lengthBytes;
    // ID(2字节)
    public byte[] idBytes;

    public SequencePacket(byte type) {
        this.type = type;
    }

    public static SequencePacket forSize(int totalPackets) {
        SequencePacket packet = new SequencePacket((byte) 0);
        //长度
        packet.lengthBytes = ByteUtil.getBytes(ByteUtil.intToBytes((totalPackets), ByteOrder.LITTLE_ENDIAN), 0, 1);
        //随机数id
        packet.idBytes = ByteUtil.getBytes(ByteUtil.intToBytes(RandomUtil.randomInt(100, 65535), ByteOrder.LITTLE_ENDIAN), 0, 1);
        return packet;
    }

    public byte[] toBytes() {
        // lengthBytes must be set first, as forSize does; a null value fails at the put.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(PacketConstants.HEADER);
        buffer.put((byte) 0);
        buffer.put(type);
        buffer.put(lengthBytes);
        if (idBytes == null) {
            // A missing ID is written as two zero bytes and kept in the field, so getId then
            // returns 0 instead of -1.
            idBytes = new byte[2];
        }
        buffer.put(idBytes);
        return buffer.array();
    }

    public int getId() {
        if (idBytes != null && idBytes.length == 2) {
            // Little-endian: ID bytes {0x34, 0x12} give 0x1234 = 4660; -1 means there is no
            // two-byte ID.
            int id = ByteUtil.bytesToInt(new byte[]{idBytes[0], idBytes[1], 0, 0}, ByteOrder.LITTLE_ENDIAN);
            return id;
        }
        return -1;
    }
}
