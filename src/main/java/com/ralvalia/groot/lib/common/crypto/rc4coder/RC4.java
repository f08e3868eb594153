/*
 * Implements the RC4 stream cipher: the constructor mixes a 256-byte permutation from the key, and
 * each output() call advances two indices to produce one keystream byte. Both encrypt overloads
 * XOR that keystream into the array in place, so decrypting is the same call on a fresh instance
 * built from the same key.
 */
package com.ralvalia.groot.lib.common.crypto.rc4coder;

final class RC4 {
    private final byte[] _s = new byte[256];
    private int _i;
    private int _j;

    public RC4(byte[] key) {
        int klen = key.length;
        for (int i = 0; i < 256; i++)
            _s[i] = (byte) i;
        // An empty key makes i % klen throw ArithmeticException.
        for (int v = 0, i = 0; i < 256; i++) {
            v += key[i % klen];
            v = (v + _s[i]) & 0xFF;
            byte temp = _s[i];
            _s[i] = _s[v];
            _s[v] = temp;
        }
        _i = 0;
        _j = 0;
    }

    public void encrypt(byte[] data) {
        for (int i = 0; i < data.length; i++)
            data[i] ^= output();
    }

    public byte output() {
        _i = (_i + 1) & 0xFF;
        // _s[_i] is a signed byte, but masking the sum still gives the right index, e.g. 5 +
        // (byte)200 = 5 - 56 = -51, and -51 & 0xFF = 205.
        _j = (_j + _s[_i]) & 0xFF;
        byte temp = _s[_i];
        _s[_i] = _s[_j];
        _s[_j] = temp;
        return _s[(_s[_i] + _s[_j]) & 0xFF];
    }

    public void encrypt(byte[] data, int start, int length) {
        for (int i = start, end = start + length; i < end; i++)
            data[i] ^= output();
    }
}
