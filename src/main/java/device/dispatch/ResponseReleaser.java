package device.dispatch;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

/**
 * Completion of a response the phone sends to a watch request; it keeps the listener's callback
 * the response answered until the write is done, and only logs the outcome.
 */
public class ResponseReleaser extends AsyncProtocolCallback<Void, BleError> {
    public final AsyncBleCallback answered;

    public ResponseReleaser(AsyncBleCallback answered) {
        this.answered = answered;
    }

    @Override
    public void onSuccess(Void result) {
        BleLogger.d("ralvalia-wa-dispatcher", "response sent");
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-dispatcher", "response failed:" + error);
    }
}
