/*
 * Encodes bitmaps with no compression by passing them to the inherited convertBitmaps. A null or
 * empty array returns null.
 */
package com.caltenex.bitmapcodec;

import android.graphics.Bitmap;

import com.caltenex.transfer.BaseBitmapTransfer;

/**
 * 不压缩，直接转换位图数据
 */
public class DirectBitmapEncoder extends BaseBitmapTransfer {

    @Override
    public byte[] encodeBitmaps(boolean isDrawDots,
                                Bitmap[] bitmaps) {
        if (null == bitmaps || bitmaps.length < 1) {
            return null;
        }

        return convertBitmaps(isDrawDots, bitmaps);
    }
}
