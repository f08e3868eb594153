package com.ralvalia.groot.device.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Saves a bitmap as a 24-bit BMP file (the band's custom dial background): a 14-byte file header
 * and a 40-byte info header, little-endian, then the rows bottom-up in blue, green, red order,
 * each padded to a multiple of four bytes.
 */
public class AndroidBmpUtil {
    private static final int HEADER_SIZE = 54;

    public boolean saveAsBmp(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toBmp(bitmap));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private byte[] toBmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowSize = (width * 3 + 3) / 4 * 4;
        int imageSize = rowSize * height;
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'B').put((byte) 'M').putInt(HEADER_SIZE + imageSize).putInt(0).putInt(HEADER_SIZE);
        buffer.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(imageSize).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] pixels = new int[width];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int pixel : pixels) {
                buffer.put((byte) pixel).put((byte) (pixel >> 8)).put((byte) (pixel >> 16));
            }
            for (int i = width * 3; i < rowSize; i++) {
                buffer.put((byte) 0);
            }
        }
        return buffer.array();
    }
}
