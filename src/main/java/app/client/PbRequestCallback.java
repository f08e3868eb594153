/*
 * Delivers the outcome of one PB session request to the caller and keeps the PbClient queue
 * moving. On success or failure it removes the current request from the client, forwards the
 * result, and then posts message 1000 on the client's handler to activate the next packet. Write,
 * progress and update events are only forwarded.
 */
package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

import app.protocol.request.SessionRequest;

/**
 * @description: PB 回应接收
 **/
public class PbRequestCallback extends AsyncProtocolCallback<Object, BleError> {
    public final PbClient client;
    public final AsyncProtocolCallback callback;
    public final SessionRequest request;

    public PbRequestCallback(PbClient client, AsyncProtocolCallback callback, SessionRequest request) {
        this.client = client;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onWrite() {
        if (this.callback != null) {
            this.callback.sendWriteSuccessMessage();
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The request is removed before forwarding, so the caller's callback runs with the client
        // already cleared of it.
        this.client.removeCurrentRequest();

        if (this.callback != null) {
            this.callback.sendSuccessMessage(data);
        }

        // 激活下一个包
        this.client.handler.sendEmptyMessage(1000);
    }

    @Override
    public void onFailure(BleError data) {
        // The session id and cmd identify the failed exchange in the log.
        BleLogger.e("ralvalia-wa-PbClient", "doPbRequestReal sessionId:" + this.request.sessionId + "(" + this.request.cmd + ") onFailure:" + data);
        this.client.removeCurrentRequest();

        if (this.callback != null) {
            this.callback.sendFailureMessage(data);
        }

        // 失败后继续发下一个包
        this.client.handler.sendEmptyMessage(1000);
    }

    @Override
    public void onProgress(float progress) {
        if (this.callback != null) {
            this.callback.sendProgressMessage(progress);
        }
    }

    @Override
    public void onUpdate(Bundle data) {
        if (this.callback != null) {
            this.callback.sendUpdateMessage(data);
        }
    }
}
