/*
 * Reports the result of writing the encrypted token acknowledgement. A failed write is logged and
 * forwarded; a successful one sends null to the wrapped callback, which in GenerateTokenCallback
 * is a TokenAckCallback.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.WriteResult;

public class TokenAckWriteCallback extends AsyncBleCallback<WriteResult, BleError> {
    public final AsyncBleCallback callback;
    public TokenAckWriteCallback(WatchBindManager bindManager, AsyncBleCallback cb) {
        super();
        this.callback = cb;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-bind", "startRalvaliaTokenAck sendRequest CHARACTER_MI_TOKEN onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(WriteResult response) {
        // The WriteResult is dropped; only the fact of success is passed on.
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }
}
