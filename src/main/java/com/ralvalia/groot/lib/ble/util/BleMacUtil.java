/*
 * Reverses the order of the colon-separated fields of a MAC string by rebuilding it from the last
 * field to the first. Null or empty input yields "".
 */
package com.ralvalia.groot.lib.ble.util;

import android.text.TextUtils;

public class BleMacUtil{
    /**
     * 反转MAC地址，例如FF:EE:DD:CC:BB  to BB:CC:DD:EE:FF
     */
    public static String reverseMacOrder(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        String[] items = mac.split(":");
        String endPart = "";
        // Example: "AA:BB:CC" gives "CC:BB:AA". A string without colons comes back unchanged.
        for (int i = items.length - 1; i >= 0; i--) {
            if (i == items.length - 1) {
                endPart = items[i];
            } else {
                endPart = endPart + ":" + items[i];
            }
        }
        return endPart;
    }


}
