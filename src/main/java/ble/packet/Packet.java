package ble.packet;

/**
 * 数据包
 */
public abstract class Packet {
}
