package com.caltenex.bitmapcodec;

import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.transfer.BaseBitmapTransfer;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: picks the
 * bitmap encoder for a packing and remembers the one in use. No LZO codec is in the tree or served
 * for it, so compressed packings use the tree's RLE encoder.
 */
public class BitmapEncoderFactory {
    private static BaseBitmapTransfer currentEncoder;

    public static BaseBitmapTransfer createEncoder(CRPWatchFaceLayoutInfo.CompressionType type) {
        return type != null ? new RleBitmapEncoder() : new DirectBitmapEncoder();
    }

    public static BaseBitmapTransfer setCurrentEncoder(BaseBitmapTransfer encoder) {
        currentEncoder = encoder;
        return encoder;
    }

    public static BaseBitmapTransfer getCurrentEncoder() {
        return currentEncoder;
    }
}
