/*
 * Handler on the given looper that turns message 1 into a timeout failure for the caller while it
 * waits for the token.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class GenerateTokenTimeoutHandler extends Handler {
    public final AsyncBleCallback callback;
    public GenerateTokenTimeoutHandler(WatchBindManager bindManager, Looper looper, AsyncBleCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            BleLogger.e("ralvalia-wa-bind", "BindManager.startRalvaliaGenerateToken timeout");
            if (callback != null) {
                callback.sendFailureMessage(new BleError(27, "wait receive token timeout"));
            }
        }
    }
}
