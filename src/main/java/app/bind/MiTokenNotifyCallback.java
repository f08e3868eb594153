/*
 * Forwards the outcome of a descriptor write to the callback held by the session object. Success
 * is reported with no payload, and the write result is dropped. Failure is logged and forwarded
 * unchanged. Nothing is sent when the session's callback is null.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

public class MiTokenNotifyCallback extends AsyncBleCallback<DescriptorWriteResult, BleError> {

    public final RegisterSessionWriteCallback session;

    public MiTokenNotifyCallback(RegisterSessionWriteCallback session) {
        this.session = session;
    }

    @Override
    public void onSuccess(DescriptorWriteResult response) {
        if (session.callback != null) {
            session.callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-bind", "startRalvaliaRegisterSession notify CHARACTER_MI_TOKEN onFailure:" + bleError);
        if (session.callback != null) {
            session.callback.sendFailureMessage(bleError);
        }
    }
}
