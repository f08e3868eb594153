package com.ralvalia.ble.common.utils;

/**
 * The MAC address with its bytes in reverse order, as the device sends it ("AA:BB:CC:DD:EE:FF" and
 * "FF:EE:DD:CC:BB:AA" are each other's reverse).
 */
public final class BleMacUtil {
    private BleMacUtil() {
    }

    public static String reverseMac(String mac) {
        if (mac == null) {
            return null;
        }
        String[] parts = mac.split(":");
        StringBuilder builder = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            builder.append(parts[i]);
            if (i > 0) {
                builder.append(':');
            }
        }
        return builder.toString();
    }
}
