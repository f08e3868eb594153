/*
 * Completes a PB request that expects no reply. On success or failure it removes the current
 * request from the client, posts message 1000 to move on to the next packet, and only then
 * forwards the result to the caller's callback, if there is one.
 */
package app.client;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class PbRequestWithoutResponseCallback extends AsyncProtocolCallback<Object, BleError> {

    public final PbClient client;
    public final AsyncProtocolCallback callback;

    public PbRequestWithoutResponseCallback(PbClient client, AsyncProtocolCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        this.client.removeCurrentRequest();

        // 激活下一个包
        this.client.handler.sendEmptyMessage(1000);

        if (this.callback != null) {
            // 执行局部回调
            this.callback.sendSuccessMessage(data);
        }
    }

    @Override
    public void onFailure(BleError data) {
        // client.currentRecord is read before removeCurrentRequest, so the log names the request
        // that failed.
        BleLogger.e("ralvalia-wa-PbClient", "doPbRequestWithoutResponseReal sessionId:" + this.client.currentRecord.sessionId + "(" + this.client.currentRecord.cmd + ") onFailure:" + data);
        this.client.removeCurrentRequest();

        // 激活下一个包
        this.client.handler.sendEmptyMessage(1000);
        // 执行局部回调
        if (this.callback != null) {
            this.callback.sendFailureMessage(data);
        }
    }
}
