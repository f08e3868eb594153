package com.ralvalia.common.ble.stack;

/**
 * The cipher of the band and watch bind and login handshakes: RC4 over the whole value with a
 * fresh key schedule each call, so encrypting twice with one key gives the data back. mixA and
 * mixB derive the two per-device keys from the device's MAC address and product id.
 */
public final class BleCipher {

    private BleCipher() {
    }

    /**
     * RC4 of data under key; a null data gives an empty array. The key must not be empty.
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /**
     * The key the phone encrypts the new bind token with: 8 bytes mixed from the MAC ("AA:BB:..")
     * and the product id.
     */
    public static byte[] mixA(String mac, int pid) {
        byte[] m = macBytes(mac);
        return new byte[]{m[0], m[2], m[5], (byte) pid, (byte) (pid >> 8), m[4], m[3], m[1]};
    }

    /**
     * The key the device adds to its answer to the bind token, mixed like mixA in another order.
     */
    public static byte[] mixB(String mac, int pid) {
        byte[] m = macBytes(mac);
        return new byte[]{m[1], m[3], (byte) (pid >> 8), m[5], m[0], (byte) pid, m[4], m[2]};
    }

    private static byte[] macBytes(String mac) {
        byte[] m = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < m.length && i < parts.length; i++) {
            m[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return m;
    }
}
