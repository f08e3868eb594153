/*
 * Computes a CRC-16 with polynomial 0x1021 and start value 0xFFFF, processing each byte most
 * significant bit first, and returns leading bytes of its little-endian form. It also reads a
 * two-byte little-endian unsigned value.
 */
package app.crc;

import com.ralvalia.ble.connector.utils.ByteUtil;

import java.nio.ByteOrder;

public class Crc16Codec {
    public static byte[] computeCrc16(byte[] data) {
        long crc = 0xFFFF; // 初始为全 1
        int polynomial = 0x1021; // CRC-16 多项式 x^16 + x^12 + x^5 + 1

        for (byte b : data) {
            crc ^= ((b & 0xFF) << 8);
            for (int i = 0; i < 8; i++) {
                boolean bit = (crc & 0x8000) != 0;
                crc <<= 1;
                if (bit) {
                    crc ^= polynomial;
                }
            }
        }
        // The shifts run on a long, so bits pile up above bit 15; only the low 16 bits are kept.
        crc &= 0xFFFF;
        crc ^= 0x00000000000000;

        int crc16 = (int) crc;
        byte[] crcBytes = ByteUtil.intToBytes(crc16, ByteOrder.LITTLE_ENDIAN);
        return ByteUtil.getBytes(crcBytes, 0, 1);
    }


    /**
     * Needs at least two bytes; for example {0x34, 0x12} gives 0x1234.
     */
    public static int readUint16Le(byte[] bytes) {
        int low = bytes[0] & 0xFF;
        int high = (bytes[1] & 0xFF) << 8;
        return high | low;
    }

}
