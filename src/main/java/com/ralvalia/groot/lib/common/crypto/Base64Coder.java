/*
 * Wraps android.util.Base64 and uses NO_WRAP in both directions, so the encoded text is one line.
 */
package com.ralvalia.groot.lib.common.crypto;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class Base64Coder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
