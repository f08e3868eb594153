package com.ralvalia.groot.device.utils;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A decoded GIF: its file bytes, its frames in order and each frame's delay in milliseconds.
 */
public class GifDecode {
    private final byte[] data;
    private final List<Bitmap> frames;
    private final List<Integer> delays;

    public GifDecode(byte[] data, List<Bitmap> frames, List<Integer> delays) {
        this.data = data;
        this.frames = frames;
        this.delays = delays;
    }

    public byte[] getData() {
        return data;
    }

    public List<Bitmap> getFrames() {
        return frames;
    }

    public List<Integer> getDelays() {
        return delays;
    }

    /**
     * The first frame, which stands for the whole GIF in previews.
     */
    public Bitmap getFrame() {
        return frames.get(0);
    }
}
