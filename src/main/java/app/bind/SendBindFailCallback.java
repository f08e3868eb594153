/*
 * Finishes a bind whose server step failed, after ServerBindCallback has sent result -1 to the
 * watch. Whether that send succeeds or fails, the device is disconnected with "server bind error".
 * The session callback then receives the server error saved in this object; the send's own error
 * is only logged. If the bind manager was canceled, both paths log and return.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.error.ServerError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class SendBindFailCallback extends AsyncProtocolCallback {
    public final ServerBindCallback serverBindCallback;
    /**
     * The error from the failed server bind. It is the one reported to the caller in both
     * outcomes.
     */
    public final ServerError serverError;

    public SendBindFailCallback(ServerBindCallback serverBindCallback, ServerError serverError) {
        this.serverBindCallback = serverBindCallback;
        this.serverError = serverError;
    }

    @Override
    public void onFailure(BleError bleError) {
        if (WatchBindManager.isCanceled(serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.e("ralvalia-wa-bind", "startRalvaliaSendBindResult(for fail) onFailure, but canceled " + bleError);
            return;
        }
        BleLogger.e("ralvalia-wa-bind", "startRalvaliaSendBindResult(for fail) onFailure " + bleError);
        serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.device.disconnect(new BleError("server bind error"), null);
        if (serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback != null) {
            serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback.sendFailureMessage(serverError);
        }
    }

    @Override
    public void onSuccess(Object unused) {
        if (WatchBindManager.isCanceled(serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult(for fail) onSuccess, but canceled");
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult(for fail) onSuccess");
        serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.device.disconnect(new BleError("server bind error"), null);
        if (serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback != null) {
            serverBindCallback.fetchCallback.tokenAckCallback.tokenStep.session.callback.sendFailureMessage(serverError);
        }
    }
}
