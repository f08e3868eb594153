/*
 * Handler on the given looper that reports a failure when no acknowledgement arrives in time.
 * Message 1 clears any other queued message 1 and sends the timeout error to the caller.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class SendEncryptTimeoutHandler extends Handler {
    public final AsyncBleCallback callback;
    public SendEncryptTimeoutHandler(LoginContext loginContext, Looper looper, AsyncBleCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            // Clearing first means queued duplicates cannot send a second failure.
            this.removeMessages(1);
            BleLogger.e("ralvalia-wa-login", "startSendEncrypt receive ack timeout");
            if (this.callback != null) {
                this.callback.sendFailureMessage(new BleError(27, "receive ack timeout"));
            }
        }
    }
}
