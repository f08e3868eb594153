package com.ralvalia.ble.connector.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.error.BleError;

import java.util.UUID;

/**
 * The callback of an asynchronous BLE step: the step calls the send methods from any thread, and
 * the matching on methods run on the looper of the thread that built the callback (the main
 * looper if that thread has none), in the order they were sent. onResponse receives the device's
 * notifications that answer a write.
 */
public abstract class AsyncBleCallback<R, E extends BleError> {

    private static final int MSG_START = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_SUCCESS = 3;
    private static final int MSG_FAILURE = 4;
    private static final int MSG_UPDATE = 5;
    private static final int MSG_RESPONSE = 6;

    protected final Handler dispatcher;

    public AsyncBleCallback() {
        Looper looper = Looper.myLooper();
        dispatcher = new Dispatcher(this, looper == null ? Looper.getMainLooper() : looper);
    }

    public void onStart() {
    }

    public void onProgress(float progress) {
    }

    public void onUpdate(Bundle data) {
    }

    public void onResponse(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public abstract void onSuccess(R result);

    public abstract void onFailure(E error);

    public void sendStartMessage() {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_START));
    }

    public void sendProgressMessage(float progress) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_PROGRESS, progress));
    }

    public void sendSuccessMessage(R result) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_SUCCESS, result));
    }

    public void sendFailureMessage(BleError error) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_FAILURE, error));
    }

    public void sendUpdateMessage(Bundle data) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_UPDATE, data));
    }

    public void sendResponseMessage(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_RESPONSE, new Object[]{serviceUuid, characteristicUuid, value}));
    }

    /**
     * Hook for subclasses with messages of their own; what codes from 100 up are theirs.
     */
    protected void handleOtherMessage(Message message) {
    }

    private static final class Dispatcher extends Handler {
        private final AsyncBleCallback callback;

        Dispatcher(AsyncBleCallback callback, Looper looper) {
            super(looper);
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START:
                    callback.onStart();
                    break;
                case MSG_PROGRESS:
                    callback.onProgress((float) message.obj);
                    break;
                case MSG_SUCCESS:
                    callback.onSuccess(message.obj);
                    break;
                case MSG_FAILURE:
                    callback.onFailure((BleError) message.obj);
                    break;
                case MSG_UPDATE:
                    callback.onUpdate((Bundle) message.obj);
                    break;
                case MSG_RESPONSE:
                    Object[] args = (Object[]) message.obj;
                    callback.onResponse((UUID) args[0], (UUID) args[1], (byte[]) args[2]);
                    break;
                default:
                    callback.handleOtherMessage(message);
                    break;
            }
        }
    }
}
