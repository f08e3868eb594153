/*
 * Delivers a request's final result to the caller only while the handler still has a queued what 2
 * timeout. The handler's queue is cleared first so the timeout cannot also fire. Whichever of
 * timeout, success or failure runs first wins; any later one finds no what 2 entry and returns
 * silently.
 */
package app.client;

import android.os.Handler;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class PbResponseWaitCallback extends AsyncProtocolCallback<Object, BleError> {
    public final Handler handler;
    public final AsyncProtocolCallback callback;

    public PbResponseWaitCallback(PbClient client, Handler handler, AsyncProtocolCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        // only deliver while the response timeout is still pending
        if (!handler.hasMessages(2)) {
            return;
        }
        // Clearing every entry, not just what 2, also drops any send still queued on the handler.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.sendSuccessMessage(data);
        }

    }

    @Override
    public void onFailure(BleError error) {
        // Like success, a failure is reported only while the timeout is still pending.
        BleLogger.e("acme-wa-PbClient", "doPbRequestReal onFailure:" + error);
        // The failure is logged even when it is then dropped because the timeout already ended the
        // request.
        if (!handler.hasMessages(2)) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

}
