/*
 * Handles the write result of a PB response sent back to the device. On either outcome it removes
 * the client's current request and posts message 1000 to continue with the next packet. No caller
 * callback exists, so a failure is only logged with the request's session id and cmd.
 */
package app.client;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

import app.protocol.request.IndexedRequest;

/**
 * @description: PB 回应写入回调
 **/
public class PbResponseCallback extends AsyncProtocolCallback<Void, BleError> {
    public final PbClient client;
    public final IndexedRequest request;

    public PbResponseCallback(PbClient client, IndexedRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void onSuccess(Void data) {
        this.client.removeCurrentRequest();
        // 激活下一个包
        this.client.handler.sendEmptyMessage(1000);
    }

    @Override
    public void onFailure(BleError data) {
        BleLogger.e("ralvalia-wa-PbClient", "doPbResponseReal sessionId:" + this.request.sessionId + "(" + this.request.cmd + ") onFailure:" + data);

        this.client.removeCurrentRequest();
        // 激活下一个包
        this.client.handler.sendEmptyMessage(1000);
    }
}
