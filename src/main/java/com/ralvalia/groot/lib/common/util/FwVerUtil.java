package com.ralvalia.groot.lib.common.util;

/**
 * Firmware versions written as dotted numbers ("1.13.74").
 */
public class FwVerUtil {

    public static boolean isValid(String version) {
        return version != null && version.matches("\\d+(\\.\\d+)*");
    }

    /**
     * Compares part by part as numbers, a missing part counting 0: above 0 if a is newer.
     */
    public static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }
}
