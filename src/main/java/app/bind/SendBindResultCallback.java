/*
 * Ends a successful bind once result 0 has been sent to the watch. On success the session callback
 * receives the model string from the bind info, and the device stays connected. If the send fails,
 * the device is disconnected with that error and the same error is reported. If the bind manager
 * was canceled, either path only logs.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

/**
 * [for success] 发送绑定结果给设备后的回调
 */
public class SendBindResultCallback extends AsyncProtocolCallback {
    public final ServerBindCallback bindCallback;

    public SendBindResultCallback(ServerBindCallback serverBindCallback) {
        this.bindCallback = serverBindCallback;
    }

    @Override
    public void onFailure(BleError bleError) {
        if (WatchBindManager.isCanceled(bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult(for success) onFailure, but canceled " + bleError);
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult(for success) onFailure " + bleError);
        bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.device.disconnect(bleError, null);
        if (bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback != null) {
            bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object unused) {
        if (WatchBindManager.isCanceled(bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult(for success) onSuccess, but canceled");
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult ralvaliaBindInfo.model=" + bindCallback.bindInfo.getModel());
        if (bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback != null) {
            // The success value is the model string, not the whole bind info object.
            bindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback.sendSuccessMessage(bindCallback.bindInfo.getModel());
        }
    }
}
