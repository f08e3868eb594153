package com.ralvalia.ble.connector.utils;

import java.util.UUID;

public final class BleUUIDUtil {
    private BleUUIDUtil() {
    }

    /**
     * The 16-bit short form of a UUID built on the Bluetooth base ("0xfe95"), else the whole UUID.
     */
    public static String getValue(UUID uuid) {
        if (uuid == null) {
            return "null";
        }
        String value = uuid.toString();
        if (value.endsWith("-0000-1000-8000-00805f9b34fb") && value.startsWith("0000")) {
            return "0x" + value.substring(4, 8);
        }
        return value;
    }
}
