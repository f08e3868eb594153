package com.caltenex.ble.conn.bean;

import android.graphics.Bitmap;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a watch-face background, its thumbnail and their packing.
 */
public class CRPWatchFaceBackgroundInfo {
    private final Bitmap bitmap;
    private final Bitmap thumbBitmap;
    private final CRPWatchFaceLayoutInfo.CompressionType compressionType;
    private int thumbSize;

    public CRPWatchFaceBackgroundInfo(Bitmap bitmap, Bitmap thumbBitmap, CRPWatchFaceLayoutInfo.CompressionType compressionType) {
        this.bitmap = bitmap;
        this.thumbBitmap = thumbBitmap;
        this.compressionType = compressionType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public CRPWatchFaceLayoutInfo.CompressionType getCompressionType() {
        return compressionType;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public void e(int thumbSize) {
        this.thumbSize = thumbSize;
    }
}
