/*
 * decode reads the whole file and runs Glide's StandardGifDecoder over the bytes, using a provider
 * that allocates fresh buffers. It keeps the raw bytes in a GifDecode along with a copy of each
 * frame and that frame's delay. saveFrames writes those frames as PNG images, and saveGif writes
 * the kept bytes back unchanged, so a saved GIF equals the file that was read. clipVideo builds an
 * ffmpeg command and hands it to EpEditor, which reports through the listener.
 */
package com.ralvalia.groot.device.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import VideoHandle.CmdList;
import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

/**
 * GIF files of the dials: decoding into frames, saving them, and clipping a video window with the
 * video editor.
 */
public final class GifUtil {
    private static final String TAG = "GifUtil";

    private GifUtil() {
    }

    /**
     * Null when the path is null, the file can't be read or holds no GIF frame.
     */
    public static GifDecode decodeGif(String path) {
        if (path == null) {
            return null;
        }
        return decode(path);
    }

    public static GifDecode decode(String path) {
        byte[] data = FileUtil.readBytes(path);
        if (data == null || data.length == 0) {
            return null;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            Logger.logError(TAG, "decode failed: " + path);
            return null;
        }
        List<Bitmap> frames = new ArrayList<>();
        List<Integer> delays = new ArrayList<>();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance moves the decoder to frame i before getNextFrame renders it; getDelay(i)
            // then gives that frame's delay.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                // A frame that can't be rendered ends the loop early; the frames before it are
                // kept, and delays stays as long as frames.
                break;
            }
            // Stored as an immutable ARGB_8888 copy, apart from the bitmap the decoder renders
            // into.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
        return frames.isEmpty() ? null : new GifDecode(data, frames, delays);
    }

    /**
     * Writes each frame as "frame<index>.png" into dir, which is created if needed.
     */
    public static boolean saveFrames(String dir, GifDecode decode) {
        // If the folder can't be made, the first write fails and false is returned.
        new File(dir).mkdirs();
        for (int i = 0; i < decode.getFrames().size(); i++) {
            File file = new File(dir, "frame" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                decode.getFrames().get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Logger.logError(TAG, "saveFrames " + file + ": " + e);
                // Stops at the first frame that fails; frames written before it stay on disk.
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the decoded GIF to outputPath (the animation the dial takes to the watch).
     */
    public static boolean saveGif(String outputPath, GifDecode decode) {
        File file = new File(outputPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the original file bytes, not a new encoding of the frames.
            out.write(decode.getData());
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "saveGif " + outputPath + ": " + e);
            return false;
        }
    }

    /**
     * Cuts duration seconds from start out of the video, crops it to outSize ("w:h:x:y") and
     * scales it to width, into an mp4 at outputPath.
     */
    public static void clipVideo(String videoPath, String outputPath, String start, String duration,
                                 String outSize, int width, OnEditorListener listener) {
        CmdList cmd = new CmdList();
        // -y overwrites outputPath, and -ss placed before -i seeks in the input. In the scale
        // filter, -2 keeps the aspect ratio with an even height, and -an leaves out the audio.
        cmd.append("ffmpeg").append("-y").append("-ss").append(start).append("-t").append(duration)
                .append("-i").append(videoPath)
                .append("-vf").append("crop=" + outSize + ",scale=" + width + ":-2")
                .append("-an").append(outputPath);
        // The expected length in microseconds that is passed to EpEditor; a duration of "2.5"
        // gives 2500000, and a duration that isn't a number throws NumberFormatException.
        long micros = (long) (Double.parseDouble(duration) * 1000000);
        EpEditor.execCmd(String.join(" ", cmd), micros, listener);
    }

    /**
     * Allocates a new bitmap or array on every request and does nothing on release, leaving the
     * memory to the garbage collector.
     */
    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
