/*
 * Computes a CRC-16 with polynomial 0x1021 and start value 0xFFFF, shifting each byte in most
 * significant bit first. It returns leading bytes of the little-endian int form of the 16-bit
 * result.
 */
package app.crc;

import com.ralvalia.ble.connector.utils.ByteUtil;

import java.nio.ByteOrder;

public class Crc16Utils {
    public static byte[] computeCrc16(byte[] payload) {
        long crc = 0xffff; // 初始为全 1
        int polynomial = 0x1021; // CRC-16 多项式 x^16 + x^12 + x^5 + 1

        for (byte b : payload) {
            // Places the byte in the top half of the 16-bit register, so the 0x8000 test below
            // sees its bits in order.
            crc ^= ((b & 0xff) << 8);
            for (int i = 0; i < 8; i++) {
                boolean bit = (crc & 0x8000) != 0;
                crc <<= 1;
                if (bit) {
                    crc ^= polynomial;
                }
            }
        }
        crc &= 0xffff;
        crc ^= 0x0000000000000000;

        int crc16 = (int) crc;
        byte[] crcBytes = ByteUtil.intToBytes(crc16, ByteOrder.LITTLE_ENDIAN);
        return ByteUtil.getBytes(crcBytes, 0, 1);
    }
}
