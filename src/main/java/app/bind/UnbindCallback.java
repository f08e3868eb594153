/*
 * Unbinds a watch once an earlier step succeeds, first turning off automatic reconnection. A
 * connected watch is sent an unbind request. A disconnected one has its token cleared and is
 * reported unbound at once.
 */
package app.bind;

import com.ralvalia.ble.common.device.OnUnbindListener;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

public class UnbindCallback extends AsyncBleCallback<Void, BleError> {
    public final WatchDevice device;
    public final OnUnbindListener listener;

    public UnbindCallback(WatchBindManager manager, WatchDevice device, OnUnbindListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void data) {
        // Code 46 is the reason passed to disconnect on every unbind path, including the ones in
        // UnbindWriteCallback.
        BleError error = new BleError(46, "unbind device");
        device.setRetryConnect(false);

        if (!device.isConnected()) {
            BleLogger.e("ralvalia-wa-bind", "unbind device not connect and return unbind success");
            device.setToken("");
            device.disconnect(error, null);
            listener.onSuccess();
            return;
        }

        PbApi.unbindRalvaliaByDid(device, new UnbindWriteCallback(this, error));
    }


    @Override
    public void onFailure(BleError error) {
        listener.onFailure(error);
    }
}
