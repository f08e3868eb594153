/*
 * Computes the CRC one bit at a time without a table, feeding the most significant bit first. Each
 * byte is shifted into the top of the register, then eight shift-and-XOR steps run, and the
 * register is masked back to width bits after every byte.
 */
package com.ralvalia.groot.lib.common.crypto;

/**
 * Cyclic redundancy checks of any width up to 32 bits, described by their parameters.
 */
public class CRCCoder {

    public static class Parameters {
        /** CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF, no reflection. */
        public static final Parameters CCITT = new Parameters(16, 0x1021, 0xFFFF, false, false, 0x0000);

        public final int width;
        public final long polynomial;
        public final long init;
        public final boolean reflectIn;
        public final boolean reflectOut;
        public final long finalXor;

        public Parameters(int width, long polynomial, long init, boolean reflectIn, boolean reflectOut, long finalXor) {
            this.width = width;
            this.polynomial = polynomial;
            this.init = init;
            this.reflectIn = reflectIn;
            this.reflectOut = reflectOut;
            this.finalXor = finalXor;
        }
    }

    public static long calculateCRC(Parameters p, byte[] data) {
        // top is the register's highest bit and mask keeps width bits; for width 16, top is 0x8000
        // and mask is 0xFFFF.
        long top = 1L << (p.width - 1);
        long mask = (top << 1) - 1;
        long crc = p.init;
        for (byte b : data) {
            long value = b & 0xFF;
            if (p.reflectIn) {
                value = reflect(value, 8);
            }
            // Aligns the byte with the top 8 bits of the register; for width 16 it is shifted left
            // by 8.
            crc ^= value << (p.width - 8);
            for (int i = 0; i < 8; i++) {
                // When the top bit is set it is shifted out and the polynomial is XORed in; the
                // long holds the bits above width until the mask below clears them.
                crc = (crc & top) != 0 ? (crc << 1) ^ p.polynomial : crc << 1;
            }
            crc &= mask;
        }
        if (p.reflectOut) {
            crc = reflect(crc, p.width);
        }
        // Reflection comes before the final XOR, and the mask keeps the result within width bits.
        return (crc ^ p.finalXor) & mask;
    }

    /**
     * Mirrors the low bits bits of value, so reflect(0b0001, 4) gives 0b1000; bits above them are
     * dropped.
     */
    private static long reflect(long value, int bits) {
        long result = 0;
        for (int i = 0; i < bits; i++) {
            if ((value & (1L << i)) != 0) {
                result |= 1L << (bits - 1 - i);
            }
        }
        return result;
    }
}
