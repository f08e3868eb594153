package com.caltenex.util;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a text colour
 * as the watch's RGB565 value.
 */
public class ColorUtils {
    public static int toInt(int argb) {
        return ColorUtil.convertColor(argb);
    }
}
