package com.ralvalia.ble.common.stack;

import android.util.Base64;

/**
 * Base64 (no line breaks) of tokens and signatures.
 */
public final class Base64Coder {
    private Base64Coder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Null (no token yet) stays null.
     */
    public static byte[] decode(String data) {
        return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
    }
}
