/*
 * The Builder collects the frames, the output path and a delay, then start encodes on the calling
 * thread. It checks its inputs, takes the size from the first frame, scales any frame of another
 * size, and writes every frame through the gifencoder with one shared delay. It then reports
 * either the path or the exception text. ResultCallback routes onFailure to onError, which ignores
 * it unless overridden.
 */
package com.ralvalia.groot.device.utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Joins bitmaps into an animated GIF file. All frames take the size of the first; the delay is
 * given in milliseconds (setDelay) or as a frame rate (setFrameRate, frames per second).
 */
public final class Gif {

    private Gif() {
    }

    public interface ResultCallback {
        void onSuccess(String path);

        /**
         * start reports failures here; by default they go to onError, so a caller may override
         * either method.
         */
        default void onFailure(String error) {
            onError(error);
        }

        default void onError(String error) {
        }
    }

    public static class Builder {
        private final List<Bitmap> bitmaps = new ArrayList<>();
        private String outputPath;
        /**
         * Milliseconds per frame, 100 unless set.
         */
        private int delay = 100;

        public Builder setBitmaps(List<Bitmap> bitmaps) {
            // Copies the entries, so later changes to the caller's list don't change the frames.
            this.bitmaps.clear();
            this.bitmaps.addAll(bitmaps);
            return this;
        }

        public Builder setSources(List<Bitmap> bitmaps) {
            return setBitmaps(bitmaps);
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            this.delay = delayMillis;
            return this;
        }

        public Builder setFrameRate(int framesPerSecond) {
            // Uses integer division: 25 fps gives 40 ms and 3 fps gives 333 ms, while zero or
            // negative rates count as 1 and give 1000 ms.
            this.delay = 1000 / Math.max(1, framesPerSecond);
            return this;
        }

        /**
         * Encodes on the calling thread and reports to the callback.
         */
        public void start(ResultCallback callback) {
            if (bitmaps.isEmpty() || outputPath == null) {
                callback.onFailure("no frames or no output path");
                return;
            }
            int width = bitmaps.get(0).getWidth();
            int height = bitmaps.get(0).getHeight();
            File file = new File(outputPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                GifEncoder encoder = new GifEncoder(out, width, height, 0);
                ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
                int[] pixels = new int[width * height];
                for (Bitmap bitmap : bitmaps) {
                    // A frame of another size is scaled to the first frame's size with filtering.
                    Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                            ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
                    frame.getPixels(pixels, 0, width, 0, 0, width, height);
                    for (int i = 0; i < pixels.length; i++) {
                        // Clears the alpha byte of each ARGB pixel, leaving the RGB value the
                        // encoder is given.
                        pixels[i] &= 0xffffff;
                    }
                    encoder.addImage(pixels, width, options);
                }
                encoder.finishEncoding();
            } catch (Exception e) {
                // The callback gets the exception's text, and onSuccess is not called.
                callback.onFailure(String.valueOf(e));
                return;
            }
            callback.onSuccess(outputPath);
        }
    }
}
