package app.client;

import android.os.Bundle;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class WriteCallback extends AsyncBleCallback<Void, BleError> {

    public final WriteTaskHandler.ResponseHandler owner;

    public WriteCallback(WriteTaskHandler.ResponseHandler handler) {

        this.owner = handler;
    }

    @Override
    public void onFailure(BleError error) {
        // Pending messages on the owning handler are removed before reporting, so no queued step
        // fires after the failure.
        owner.outer.removeCallbacksAndMessages(null);

        if (owner.outer.callback != null) {
            owner.outer.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Void data) {
        if (owner.outer.callback != null) {
            // Reports that the write completed, not that a response arrived.
            owner.outer.callback.sendWriteSuccessMessage();
        }
    }

    @Override
    public void onUpdate(Bundle bundle) {
        if (owner.outer.callback != null) {
            owner.outer.callback.sendUpdateMessage(bundle);
        }
    }
}
