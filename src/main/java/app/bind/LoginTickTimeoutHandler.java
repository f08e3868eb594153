/*
 * Handler on the given looper that ends the wait in the login session: message 1 reports a tick
 * timeout failure to the caller, and other codes are ignored.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class LoginTickTimeoutHandler extends Handler {
    public final AsyncBleCallback callback;
    public LoginTickTimeoutHandler(LoginContext loginContext, Looper looper, AsyncBleCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            // Pending messages with the same code and object are cleared first, so queued
            // duplicates lead to a single failure.
            this.removeMessages(msg.what, msg.obj);
            BleLogger.e("ralvalia-wa-login", "startRalvaliaLoginSession receive tick timeout");
            if (this.callback != null) {
                this.callback.sendFailureMessage(new BleError(27, "ralvalia login receive tick timeout"));
            }
        }
    }
}
