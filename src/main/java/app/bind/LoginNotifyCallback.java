/*
 * Continues the login session once token notifications are enabled. On success it writes a fixed
 * start value to the event characteristic, and LoginSessionCallback waits for the token reply. On
 * failure it clears pending message 1 and reports the error. The handler, device and caller
 * callback held here are shared with LoginSessionCallback.
 */
package app.bind;

import android.os.Handler;

import com.ralvalia.ble.common.stack.BleByteUtils;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.watch.protocol.device.PbDevice;

public class LoginNotifyCallback extends AsyncBleCallback<DescriptorWriteResult, BleError> {
    public final Handler handler;
    public final PbDevice device;
    public final AsyncBleCallback callback;
     public LoginNotifyCallback(LoginContext loginContext, PbDevice device, Handler handler, AsyncBleCallback callback) {
        super();
        this.handler = handler;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onFailure(BleError bleError) {
        // Removing the pending message 1 stops the handler from acting on it later, so this
        // failure is the only one reported.
        handler.removeMessages(1);
        BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession notify CHARACTER_MI_TOKEN onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(DescriptorWriteResult response) {
        BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession notify CHARACTER_MI_TOKEN onSuccess");
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_EVENT, BleByteUtils.fromInt(-851198975), new LoginSessionCallback(this));
    }
}
