/*
 * Handles the reply to a device run-state query. A failure is logged and passed on to the wrapped
 * callback. A success logs the reply's main state and reports success with no payload. When the
 * wrapped callback is null, only the log line is written.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class DeviceRunStateCallback extends AsyncProtocolCallback {

    public final AsyncBleCallback callback;

    public DeviceRunStateCallback(LoginContext context, AsyncBleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(BleError e) {
        BleLogger.e("ralvalia-wa-login", "startSyncRunState PbApi.getDeviceRunState fail:" + e);
        if (callback != null) {
            callback.sendFailureMessage(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a DeviceRunState, or the cast throws ClassCastException. The state is
        // only logged and never passed on.
        PBDevice.DeviceRunState runState = (PBDevice.DeviceRunState) result;
        BleLogger.i("ralvalia-wa-login", "PbApi.getDeviceRunState runState:" + runState.getMainState());
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }
}
