/*
 * Holds the two-byte header that packet serializers write first.
 */
package ble.packet;

public class PacketConstants {
    // 固定头: 0x0000
    public static final byte[] HEADER = new byte[]{(byte) 0x00, (byte) 0x00};
}
