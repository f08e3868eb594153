/*
 * Receives the reply or error for one JSON request and forwards it only while the request handler
 * still holds its message 2 timeout. After the timeout runs or a result has been forwarded,
 * further results are dropped. Write completion is forwarded without this check.
 */
package app.client;

import android.os.Handler;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

/**
 * @description: 接收json回应
 **/
public class JsonResponseCallback extends AsyncProtocolCallback<String, BleError> {
    public final AsyncProtocolCallback callback;
    public final Handler handler;

    public JsonResponseCallback(JsonClient client, AsyncProtocolCallback localCallback, Handler requestHandler) {
        this.callback = localCallback;
        this.handler = requestHandler;
    }

    @Override
    public void onSuccess(String data) {
        BleLogger.i("ralvalia-wa-JsonClient", "doRequestReal response onSuccess:" + data);
        // 局部等待
        if (this.handler.hasMessages(2)) {
            // Only the timeout is removed, which is enough to make a second reply for the same
            // request fail the check above.
            this.handler.removeMessages(2);

            if (this.callback != null) {
                this.callback.sendSuccessMessage(data);
            }
        }
    }

    @Override
    public void onFailure(BleError data) {
        BleLogger.e("ralvalia-wa-JsonClient", "doPbRequestReal onFailure:" + data);

        if (!this.handler.hasMessages(2)) {
            return;
        }

        // Unlike the success path, this clears every pending message on the handler, including any
        // queued send.
        this.handler.removeCallbacksAndMessages(null);

        if (this.callback != null) {
            this.callback.sendFailureMessage(data);
        }
    }

    @Override
    public void onWrite() {
        // 安卓写完成回调
        if (this.callback != null) {
            this.callback.sendWriteSuccessMessage();
        }
    }
}
