/*
 * Holds a command's name, type byte, two reserved zero bytes and a random sequence set once at
 * construction; it has no serialization of its own.
 */
package ble.packet;

import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.RandomUtil;

import java.nio.ByteOrder;

/**
 * 基础命令包
 */
public class CommandPacket extends Packet {
    public byte type;
    /** 命令名 */
    public String name;
    /** 保留字段(2字节, 当前为0) */
    public byte[] reserved = {0, 0};
    /** 随机序列号(2字节) */
    public byte[] sequence;

    public CommandPacket(String name, byte type) {
        this.sequence = ByteUtil.getBytes(ByteUtil.intToBytes((RandomUtil.randomInt(100, 65535)), ByteOrder.LITTLE_ENDIAN), 0, 1);
        this.name = name;
        this.type = type;
    }

}
