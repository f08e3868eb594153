/*
 * Relays progress, update, write, success and failure events from a protocol operation to an
 * optional wrapped callback. Every forward is skipped when that callback is null. Both success and
 * failure also post message 1000 to the client's handler, so the client sees each completion
 * whether or not a wrapped callback exists.
 */
package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class ForwardingProtocolCallback extends AsyncProtocolCallback<String, BleError> {


    public final AsyncProtocolCallback<String, BleError> callback;
    public final JsonClient client;

    public ForwardingProtocolCallback(JsonClient client, AsyncProtocolCallback<String, BleError> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onProgress(float progress) {
        if (callback != null) {
            callback.sendProgressMessage(progress);
        }
    }

    @Override
    public void onUpdate(Bundle bundle) {
        if (callback != null) {
            callback.sendUpdateMessage(bundle);
        }
    }

    @Override
    public void onWrite() {
        if (callback != null) {
            callback.sendWriteSuccessMessage();
        }
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-JsonClient", "doRequestReal sessionId:0 onFailure:" + error);
        // Posted before the failure is forwarded, in the same order as in onSuccess.
        client.handler.sendEmptyMessage(1000);
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(String response) {
        client.handler.sendEmptyMessage(1000);
        if (callback != null) {
            callback.sendSuccessMessage(response);
        }
    }
}
