/*
 * Runs once the watch has accepted the bind-ack start request. It moves the manager to CONFIRM,
 * installs the timeout handler and the result callback on the manager, and arms a 19 second
 * timeout that BindAckResultCallback cancels when the answer arrives.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class BindAckStartCallback extends AsyncProtocolCallback<Void, BleError> {

    public final WatchBindManager manager;
    public final AsyncBleCallback<Void, BleError> callback;

    public BindAckStartCallback(WatchBindManager manager, AsyncBleCallback<Void, BleError> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void data) {
        if (WatchBindManager.isCanceled(manager)) {
            BleLogger.e("ralvalia-wa-bind", "startBindAckStart onSuccess, but canceled");
            return;
        }

        BleLogger.i("ralvalia-wa-bind", "BindManager startBindAck onSuccess");

        manager.setState(WatchBindManager.BindState.CONFIRM, null);
        // The handler is bound to the calling thread's Looper, so this must run on a thread that
        // has one. It is created before the result callback, because that callback reads
        // manager.handler.
        manager.handler = new BindAckTimeoutHandler(this, Looper.myLooper());
        manager.bindCallback = new BindAckResultCallback(this);
        Handler handler = manager.handler;
        handler.sendMessageDelayed(Message.obtain(handler, 1), 19000L);
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-bind", "BindManager BleApi.startBindAckStart fail " + error);
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
