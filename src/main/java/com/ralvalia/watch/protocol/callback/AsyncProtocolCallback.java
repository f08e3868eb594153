package com.ralvalia.watch.protocol.callback;

import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * The callback of one protocol request: besides the result, onWrite tells that the request has
 * gone out to the device (the answer may still be pending).
 */
public abstract class AsyncProtocolCallback<R, E extends BleError> extends AsyncBleCallback<R, E> {

    private static final int MSG_WRITE = 100;

    public void onWrite() {
    }

    public void sendWriteSuccessMessage() {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_WRITE));
    }

    @Override
    protected void handleOtherMessage(Message message) {
        if (message.what == MSG_WRITE) {
            onWrite();
        }
    }
}
