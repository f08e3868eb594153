/*
 * Starts a bind by connecting to the watch and then checking the returned device status. A watch
 * that is already bound is rejected, and otherwise the bind-ack start request is sent.
 * BindAckReplyCallback reads this task's fields to continue the bind once the ack succeeds. A
 * connection error moves the manager straight to FAILURE.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class BindConnectTask implements Runnable {

    public final WatchBindManager bindManager;
    public final WatchDevice device;

    public BindConnectTask(WatchBindManager bindManager, WatchDevice device) {
        this.bindManager = bindManager;
        this.device = device;
    }

    @Override
    public void run() {
        device.startConnect(new AsyncProtocolCallback<PBDevice.DeviceStatus, BleError>() {
            @Override
            public void onSuccess(PBDevice.DeviceStatus status) {
                // Checked first so that nothing more is sent to the watch after stopBind.
                if (WatchBindManager.isCanceled(bindManager)) {
                    BleLogger.e("ralvalia-wa-bind", "startConnect onSuccess, but canceled");
                    return;
                }

                if (status.getRalvaliaBindStatus()) {
                    BleLogger.e("ralvalia-wa-bind", "startConnect onSuccess, but already bind");
                    // The device is disconnected with a generic error, while the listener receives
                    // code 45 through setState.
                    device.disconnect(new BleError("already bind"), null);
                    bindManager.setState(WatchBindManager.BindState.FAILURE, new BleError(45, "device had bind already"));
                    return;
                }
                BindAckReplyCallback replyCallback = new BindAckReplyCallback(BindConnectTask.this);
                BleLogger.i("ralvalia-wa-bind", "BindManager.startBindAck " + device.getMac());
                // The reply callback is wrapped by the start callback, so ack errors and the final
                // ack result both reach BindAckReplyCallback.
                PbApi.startBindAckStart(device, new BindAckStartCallback(bindManager, replyCallback));

            }

            @Override
            public void onFailure(BleError error) {
                bindManager.setState(WatchBindManager.BindState.FAILURE, error);
            }
        });
    }

}
