/*
 * Receives the app's answer to the server bind request and tells the watch the outcome through
 * bindManager.sendBindResult. A failure sends -1 with "0", and SendBindFailCallback handles the
 * next step. A success sends 0 with the device uid, and SendBindResultCallback handles the next
 * step. If the bind manager was canceled, either path stops after logging.
 */
package app.bind;

import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.error.ServerError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;

public class ServerBindCallback extends AsyncBleCallback<Void, BleError> {
    public final FetchBindInfoCallback fetchCallback;
    public final RalvaliaDeviceBindInfo bindInfo;

    public ServerBindCallback(FetchBindInfoCallback fetchCallback, RalvaliaDeviceBindInfo bindInfo) {
        this.fetchCallback = fetchCallback;
        this.bindInfo = bindInfo;
    }

    @Override
    public void onFailure(BleError bleError) {
        // The error must be a ServerError. The cast runs before the cancel check, so any other
        // BleError throws ClassCastException even after the bind was canceled.
        ServerError error = (ServerError) bleError;
        if (WatchBindManager.isCanceled(fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaServerBind onFailure, but canceled " + error);
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaServerBind onFailure " + error);
        fetchCallback.tokenAckCallback.tokenStep.session.bindManager.sendBindResult(
                fetchCallback.tokenAckCallback.tokenStep.session.device,
                -1,
                "0",
                new SendBindFailCallback(this, error));
    }

    @Override
    public void onSuccess(Void unused) {
        if (WatchBindManager.isCanceled(fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaServerBind onSuccess, but canceled");
            return;
        }

        WatchDevice device = fetchCallback.tokenAckCallback.tokenStep.session.device;
        fetchCallback.tokenAckCallback.tokenStep.session.bindManager.sendBindResult(
                device,
                0,
                device.getUid(),
                new SendBindResultCallback(this));
    }
}
