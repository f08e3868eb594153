/*
 * Stand-in for JieLi's image converter (com.jieli.bmp_convert, a vendor SDK with native code that
 * no registry serves). It decodes the input image and writes its pixels as RGB565 (little-endian,
 * row by row) inside the container the app reads back: at byte 20 the offset (less 12) of a
 * pointer; that pointer (less 12) gives a record of the payload length and the payload offset.
 * It reports on a thread of its own, as the native converter does.
 */
package com.jieli.bmp_convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BmpConvert {

    private static final int HEADER = 36;

    public void bitmapConvert(int type, String inputPath, String outputPath, OnConvertListener listener) {
        new Thread(() -> {
            listener.onStart(inputPath);
            boolean ok = false;
            Bitmap bitmap = BitmapFactory.decodeFile(inputPath);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                ByteBuffer out = ByteBuffer.allocate(HEADER + pixels.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                out.put(new byte[]{'J', 'L', 'B', 'C'}).putInt(type).putInt(w).putInt(h).putInt(0);
                out.putInt(24 - 12).putInt(28 - 12).putInt(pixels.length * 2).putInt(HEADER);
                for (int argb : pixels) {
                    out.putShort((short) ((((argb >> 16) & 0xff) >> 3) << 11 | (((argb >> 8) & 0xff) >> 2) << 5 | (argb & 0xff) >> 3));
                }
                new File(outputPath).getAbsoluteFile().getParentFile().mkdirs();
                try (FileOutputStream file = new FileOutputStream(outputPath)) {
                    file.write(out.array());
                    ok = true;
                } catch (Exception ignored) {
                }
            }
            listener.onStop(ok, outputPath);
        }, "BmpConvert").start();
    }

    public void release() {
    }
}
