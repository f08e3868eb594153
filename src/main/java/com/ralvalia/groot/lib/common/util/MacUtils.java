package com.ralvalia.groot.lib.common.util;

public class MacUtils {

    /**
     * True if the MAC lies in [start, end], compared as 48-bit numbers ("AA:BB:..." in any case).
     */
    public static boolean isBetween(String mac, String start, String end) {
        try {
            long value = toLong(mac);
            return value >= toLong(start) && value <= toLong(end);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static long toLong(String mac) {
        return Long.parseLong(mac.replace(":", ""), 16);
    }
}
