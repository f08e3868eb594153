/*
 * Finishes an unbind request sent to a connected watch. The unbind counts as done as soon as the
 * request is written: the token is cleared, the device is disconnected with code 46 and the
 * listener is told of success. A later onSuccess only logs.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class UnbindWriteCallback extends AsyncProtocolCallback<Void, BleError> {
    public final UnbindCallback parent;
    public final BleError error;

    public UnbindWriteCallback(UnbindCallback parent, BleError error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void onWrite() {
        BleLogger.e("ralvalia-wa-bind", "PbApi.unbindRalvaliaByDid onWrite success");
        parent.device.setToken("");
        parent.device.disconnect(error, null);
        parent.listener.onSuccess();
    }

    @Override
    public void onSuccess(Void data) {
        BleLogger.e("ralvalia-wa-bind", "PbApi.unbindRalvaliaByDid onSuccess");
    }

    @Override
    public void onFailure(BleError error) {
        // A failed unbind request still counts as unbound
        parent.device.setToken("");
        // Uses the stored unbind error, not the failure error, as the reason for the disconnect.
        parent.device.disconnect(this.error, null);
        parent.listener.onSuccess();
    }
}
