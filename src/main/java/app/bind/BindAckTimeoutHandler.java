/*
 * Fails the bind-ack stage when message 1 is dispatched 19 seconds after the ack start, sending
 * error 33 to the callback of the owning BindAckStartCallback.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class BindAckTimeoutHandler extends Handler {
    public final BindAckStartCallback bindAckStartCallback;

    public BindAckTimeoutHandler(BindAckStartCallback bindAckStartCallback, Looper looper) {
        super(looper);
        this.bindAckStartCallback = bindAckStartCallback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            BleLogger.e("ralvalia-wa-bind", "startBindAck onReceive APP_BIND_ACK_RESULT timeout");
            if (bindAckStartCallback.callback != null) {
                bindAckStartCallback.callback.sendFailureMessage(new BleError(33, "onReceive APP_BIND_ACK_RESULT timeout"));
            }
        }
    }
}
