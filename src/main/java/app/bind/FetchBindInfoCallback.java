/*
 * Takes the bind info read from the watch and hands it to the app's OnBindListener for server-side
 * binding, along with a ServerBindCallback that carries the info to the next step. The bind
 * manager, device and result callback are reached through tokenAckCallback.tokenStep.session. Each
 * outcome first checks whether the bind manager was canceled, and if so it only logs. A fetch
 * failure disconnects the device with the same error and reports that error.
 */
package app.bind;

import com.ralvalia.ble.common.device.OnBindListener;
import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.device.PbDevice;

public class FetchBindInfoCallback extends AsyncBleCallback<RalvaliaDeviceBindInfo, BleError> {
    public final TokenAckCallback tokenAckCallback;

    public FetchBindInfoCallback(TokenAckCallback tokenAckCallback) {
        this.tokenAckCallback = tokenAckCallback;
    }

    @Override
    public void onFailure(final BleError error) {
        if (WatchBindManager.isCanceled(tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaFetchBindInfo onFailure, but canceled " + error);
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaFetchBindInfo onFailure " + error);
        tokenAckCallback.tokenStep.session.device.disconnect(error, null);
        if (tokenAckCallback.tokenStep.session.callback != null) {
            tokenAckCallback.tokenStep.session.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(RalvaliaDeviceBindInfo ralvaliaDeviceBindInfo) {
        if (WatchBindManager.isCanceled(tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaFetchBindInfo onSuccess, but canceled");
            return;
        }

        WatchBindManager bindManager = tokenAckCallback.tokenStep.session.bindManager;
        PbDevice device = tokenAckCallback.tokenStep.session.device;
        ServerBindCallback serverBindCallback = new ServerBindCallback(this, ralvaliaDeviceBindInfo);
        BleLogger.i("ralvalia-wa-bind",
                "startRalvaliaServerBind ralvalia_did:" + device.getDid() + " ralvalia_model:" + ralvaliaDeviceBindInfo.getModel());
        OnBindListener listener = bindManager.listener;
        // If no listener is set, nothing more happens: the chain ends here with no disconnect and
        // no call to the session callback.
        if (listener != null) {
            listener.onServerBind(ralvaliaDeviceBindInfo, (AsyncBleCallback) serverBindCallback);
        }
    }
}
