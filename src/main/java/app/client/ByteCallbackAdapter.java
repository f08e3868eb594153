/*
 * Forwards byte-array results and BLE errors to another callback by posting its success or failure
 * message; nothing is sent when that callback is null.
 */
package app.client;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class ByteCallbackAdapter extends AsyncBleCallback<byte[], BleError> {
    /**
     * This is a raw type, so any payload passes through; JsonRequestHandler supplies one typed for
     * byte[].
     */
    public final AsyncBleCallback callback;

    public ByteCallbackAdapter(JsonClient client, AsyncBleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(byte[] data) {
        if (this.callback != null) {
            this.callback.sendSuccessMessage(data);
        }
    }

    @Override
    public void onFailure(BleError data) {
        if (this.callback != null) {
            this.callback.sendFailureMessage(data);
        }
    }
}
