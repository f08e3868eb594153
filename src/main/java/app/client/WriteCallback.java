package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * Relays the outcome of a BLE write to the callback held by a JsonRequestHandler. Success and
 * progress bundles are passed on unchanged, while a failure first clears the handler's pending
 * work.
 */
public class WriteCallback extends AsyncBleCallback<Void, BleError> {

    public final JsonRequestHandler outer;

    public WriteCallback(JsonRequestHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure(BleError error) {
        // Clears the handler before reporting, so no queued or delayed step acts after the failure
        // has been delivered.
        outer.removeCallbacksAndMessages(null);

        if (outer.callback != null) {
            outer.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Void data) {
        if (outer.callback != null) {
            outer.callback.sendWriteSuccessMessage();
        }
    }

    @Override
    public void onUpdate(Bundle bundle) {
        if (outer.callback != null) {
            outer.callback.sendUpdateMessage(bundle);
        }
    }
}
