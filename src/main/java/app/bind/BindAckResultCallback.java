/*
 * Handles the watch's answer to the bind-ack prompt. It acts only while the timeout message posted
 * by BindAckStartCallback is still pending, cancels that timeout and then maps the result code.
 * Code 0 moves the manager to BIND and reports success, and code 1 reports a user cancel (code
 * 55). Any other code, or an exception while handling the result, reports a generic failure, and
 * every outcome goes to the parent's callback.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class BindAckResultCallback extends AsyncBleCallback<PBDevice.BindAckResult, BleError> {
    public final BindAckStartCallback parent;

    public BindAckResultCallback(BindAckStartCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(PBDevice.BindAckResult result) {
        // If message 1 is gone, the timeout has already fired or setBinding has cleared the
        // handler, so a late result is dropped rather than reported a second time.
        if (!parent.manager.handler.hasMessages(1)) {
            return;
        }
        // Cancels the 19 s timeout so it cannot also fail the bind.
        parent.manager.handler.removeMessages(1);

        if (WatchBindManager.isCanceled(parent.manager)) {
            BleLogger.e("ralvalia-wa-bind", "startBindAckStart onSuccess, but canceled");
            return;
        }

        try {
            BleLogger.i("ralvalia-wa-bind", "BindManager startBindAck BindAckResult:" + result);

            if (result.getCode() == 0) {
                parent.manager.setState(WatchBindManager.BindState.BIND, null);
                if (parent.callback != null) {
                    parent.callback.sendSuccessMessage(null);
                }
                return;
            }

            if (result.getCode() == 1) {
                BleLogger.e("ralvalia-wa-bind", "BindManager startBindAck BindAckResult: user cancel bind");
                if (parent.callback != null) {
                    parent.callback.sendFailureMessage(new BleError(55, "user cancel bind"));
                }
                return;
            }

            if (parent.callback != null) {
                parent.callback.sendFailureMessage(new BleError("BindAckResult not success code:" + result.getCode()));
            }

        } catch (Exception e) {
            BleLogger.e("ralvalia-wa-bind", "BindManager BindAckResult parse fail " + e);
            if (parent.callback != null) {
                parent.callback.sendFailureMessage(new BleError("BindAckResult parse fail " + e));
            }
        }
    }

    @Override
    public void onFailure(BleError error) {
        if (parent.callback != null) {
            parent.callback.sendFailureMessage(error);
        }
    }
}
