/*
 * Runs after the watch has acknowledged the generated token. Success stores the token, marks the
 * device as logged in and fetches device info, and FetchBindInfoCallback, wrapped in
 * DeviceInfoCallback, takes the next step. Failure disconnects with the same error and reports it.
 * If the bind manager was canceled, both paths return after logging.
 */
package app.bind;

import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

public class TokenAckCallback extends AsyncBleCallback<Void, BleError> {
    public final GenerateTokenCallback tokenStep;
    public final byte[] token;

    public TokenAckCallback(GenerateTokenCallback tokenStep, byte[] token) {
        this.tokenStep = tokenStep;
        this.token = token;
    }

    @Override
    public void onFailure(final BleError error) {
        if (WatchBindManager.isCanceled(tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaTokenAck onFailure, but canceled " + error);
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaTokenAck onFailure " + error);
        tokenStep.session.device.disconnect(error, null);
        if (tokenStep.session.callback != null) {
            tokenStep.session.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Void unused) {
        if (WatchBindManager.isCanceled(tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaTokenAck onSuccess, but canceled");
            return;
        }

        // write token to device succeeded, set device token locally
        tokenStep.session.device.setToken(Base64Coder.encode(token));
        // Login is set before the device info request goes out, so that request runs with the
        // device already marked as logged in.
        tokenStep.session.device.setLogin(true);
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaTokenAck onSuccess, setLogin=true");

        // fetch bind info from the device
        WatchBindManager bindManager = tokenStep.session.bindManager;
        WatchDevice device = tokenStep.session.device;
        FetchBindInfoCallback fetchCallback = new FetchBindInfoCallback(this);
        BleLogger.i("ralvalia-wa-bind", "BindManager.startRalvaliaFetchBindInfo");
        PbApi.getDeviceInfo(device, new DeviceInfoCallback(bindManager, device, fetchCallback));
    }
}
