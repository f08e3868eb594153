package com.ralvalia.watch.adapter.utils;

import android.graphics.Bitmap;

import com.ralvalia.ble.connector.log.BleLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Images as the watch draws them ("ryfb" files): a 20-byte little-endian header (the magic
 * "RYFB", the pixel format, width, height, payload length) followed by the payload.
 */
public final class ImgUtil {
    private static final String TAG = "ralvalia-ImgUtil";
    /**
     * 16-bit RGB565 pixels, row by row, little-endian.
     */
    public static final int FORMAT_RGB565 = 0x00010565;

    private ImgUtil() {
    }

    /**
     * Writes bitmap as RGB565 pixels; false when the file can't be written.
     */
    public static boolean convertRyfb(Bitmap bitmap, String outputPath) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer payload = ByteBuffer.allocate(pixels.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int argb : pixels) {
            int r = (argb >> 16) & 0xff;
            int g = (argb >> 8) & 0xff;
            int b = argb & 0xff;
            payload.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
        }
        return convertRyfb(FORMAT_RGB565, payload.array(), new int[]{width, height}, outputPath);
    }

    /**
     * Writes an already encoded payload of the given format and size (wh: width, height).
     */
    public static boolean convertRyfb(int format, byte[] payload, int[] wh, String outputPath) {
        ByteBuffer header = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'Y', 'F', 'B'});
        header.putInt(format);
        header.putInt(wh[0]);
        header.putInt(wh[1]);
        header.putInt(payload.length);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            out.write(header.array());
            out.write(payload);
            return true;
        } catch (IOException e) {
            BleLogger.e(TAG, "convertRyfb " + outputPath + " failed: " + e);
            return false;
        }
    }
}
