package com.caltenex.util;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: an ARGB colour
 * as the watch's RGB565 pixel value.
 */
public class ColorUtil {
    public static int convertColor(int argb) {
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return ((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3);
    }
}
