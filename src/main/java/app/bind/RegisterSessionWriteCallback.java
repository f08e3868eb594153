/*
 * Handles the write that starts the register session. Once the write succeeds, token notifications
 * are enabled on the same device with MiTokenNotifyCallback, which is given this object. A failed
 * write ends the step and reports the error.
 */
package app.bind;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.watch.adapter.device.WatchDevice;

public class RegisterSessionWriteCallback extends AsyncBleCallback<WriteResult, BleError> {
    public final WatchDevice device;
    /**
     * Caller callback; when it is null, a failed write is only logged.
     */
    public final AsyncBleCallback callback;
    public RegisterSessionWriteCallback(WatchBindManager bindManager, WatchDevice device, AsyncBleCallback cb) {
        super();
        this.device = device;
        this.callback = cb;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-bind", "startRalvaliaRegisterSession RALVALIA_REGISTER_SESSION_START onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(WriteResult response) {
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaRegisterSession notify CHARACTER_MI_TOKEN");
        // Notifications are enabled only after the start write has succeeded.
        device.setNotify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new MiTokenNotifyCallback(this));
    }
}
