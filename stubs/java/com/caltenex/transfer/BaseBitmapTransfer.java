package com.caltenex.transfer;

import android.graphics.Bitmap;

import com.caltenex.ble.conn.listener.CRPFileTransListener;
import com.caltenex.util.ByteUtil;
import com.caltenex.util.ColorUtil;

import java.io.ByteArrayOutputStream;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: sends a
 * watch-face background and its thumbnail, packed by the subclass's encodeBitmaps, as a file
 * (command 117). The listener sees state 2 on completion, 1 on failure, 3 on cancel.
 */
public abstract class BaseBitmapTransfer extends BaseFileTransfer {
    private Bitmap bitmap;
    private Bitmap thumbBitmap;
    private boolean drawDots;
    private int thumbSize;
    private CRPFileTransListener listener;

    public abstract byte[] encodeBitmaps(boolean isDrawDots, Bitmap[] bitmaps);

    public void setBitmaps(Bitmap bitmap, Bitmap thumbBitmap) {
        this.bitmap = bitmap;
        this.thumbBitmap = thumbBitmap;
    }

    public void setDrawDots(boolean drawDots) {
        this.drawDots = drawDots;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setListener(CRPFileTransListener listener) {
        this.listener = listener;
    }

    /** Each bitmap's pixels as RGB565, two bytes each, in row order. */
    public byte[] convertBitmaps(boolean isDrawDots, Bitmap[] bitmaps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Bitmap each : bitmaps) {
            if (each == null) {
                continue;
            }
            for (int y = 0; y < each.getHeight(); y++) {
                for (int x = 0; x < each.getWidth(); x++) {
                    out.write(ByteUtil.toUint16Bytes(ColorUtil.convertColor(each.getPixel(x, y))), 0, 2);
                }
            }
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }

    public void start() {
        reset();
        fileData = encodeBitmaps(drawDots, new Bitmap[]{bitmap, thumbBitmap});
        if (fileData == null) {
            onTransFailed();
            return;
        }
        beginTransfer();
        sendNextPacket();
    }

    public void cancel() {
        if (isTransferring()) {
            setTransferring(false);
            reset();
            onTransCanceled();
        }
    }

    @Override
    public int getCommandId() {
        return 117;
    }

    private void notifyState(int state) {
        setTransferring(false);
        if (listener != null) {
            listener.onTransStateChanged(state);
        }
    }

    @Override
    public void onTransCanceled() {
        notifyState(3);
    }

    @Override
    public void onTransCompleted() {
        notifyState(2);
    }

    @Override
    public void onTransFailed() {
        notifyState(1);
    }

    @Override
    public void onTransProgress(int progress) {
        if (listener != null) {
            listener.onTransProgressChanged(progress);
        }
    }

    @Override
    public void onTransStarted() {
        if (listener != null) {
            listener.onTransStart();
        }
    }

    @Override
    public void onTransTimeout() {
        notifyState(4);
    }
}
