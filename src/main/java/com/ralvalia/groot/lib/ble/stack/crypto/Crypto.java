package com.ralvalia.groot.lib.ble.stack.crypto;

/**
 * The two RBP channels of the band: OPEN is plain, RC4 is encrypted with the bind token
 * (BleManager does the encryption on that characteristic).
 */
public final class Crypto {

    private Crypto() {
    }

    public enum CRYPTO {
        OPEN,
        RC4
    }
}
