/*
 * Moves a PbResponseHandler through its frames after each successful write and ends the sequence
 * on the first failed write.
 */
package app.client;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class PbSequenceCallback extends AsyncBleCallback<Void, BleError> {
    public final PbResponseHandler handler;

    public PbSequenceCallback(PbResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Void Void) {
        // Pre-increment: with three frames, the writes at indexes 0 and 1 post what 1 again; after
        // index 2 the index becomes 3, equal to size, so success is reported with null.
        int index = ++handler.messageIndex;
        if (index < handler.messages.size()) {
            handler.sendEmptyMessage(1);
        } else {
            if (handler.callback != null) {
                handler.callback.sendSuccessMessage(null);
            }
        }
    }

    @Override
    public void onFailure(BleError error) {
        // Queued sends are removed so no later frame goes out after the failure is reported.
        handler.removeCallbacksAndMessages(null);
        if (handler.callback != null) {
            handler.callback.sendFailureMessage(error);
        }
    }

}
