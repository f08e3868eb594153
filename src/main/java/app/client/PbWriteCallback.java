/*
 * Moves a PbWriteHandler through its frames after each successful write, reporting success once
 * the last frame is written. It clears the handler's queue and reports the error on the first
 * failed write.
 */
package app.client;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class PbWriteCallback extends AsyncBleCallback<Void, BleError> {
    public final PbWriteHandler handler;

    public PbWriteCallback(PbWriteHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Void Void) {
        // With two frames, index 0 becomes 1 and what 1 is posted; after the second write it
        // becomes 2, equal to size, so the caller is told.
        int index = ++handler.messageIndex;
        if (index < handler.messages.size()) {
            handler.sendEmptyMessage(1);
        } else {
            if (handler.callback != null) {
                // A Void value can only be null, so the caller receives null here too.
                handler.callback.sendSuccessMessage(Void);
            }
        }
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("acme-wa-PbClient", "doPbRequestWithoutResponseReal onFailure:" + error);
        handler.removeCallbacksAndMessages(null);
        if (handler.callback != null) {
            handler.callback.sendFailureMessage(error);
        }
    }
}
