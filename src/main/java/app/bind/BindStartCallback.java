/*
 * Handles the result of starting the bind. On success, unless the bind manager reports the bind as
 * canceled, it sends the phone app info to the watch through a SetPhoneAppInfoCallback that chains
 * into BindConnectedPolicyCallback. On failure it disconnects and sets FAILURE with the error.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

public class BindStartCallback extends AsyncBleCallback<String, BleError> {
    public final BindAckReplyCallback parent;

    public BindStartCallback(BindAckReplyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(String data) {

        // A cancel during this step ends the chain here, with no state change and no disconnect.
        if (WatchBindManager.isCanceled(this.parent.holder.bindManager)) {
            BleLogger.e("ralvalia-wa-bind", "startBindRalvalia onSuccess, but canceled");
            return;
        }

        WatchDevice device = this.parent.holder.device;

        // 发送apk信息给手表
        PbApi.setPhoneAppInfo(device, new SetPhoneAppInfoCallback(device, true, new BindConnectedPolicyCallback(this)));
    }

    @Override
    public void onFailure(BleError data) {
        this.parent.holder.device.disconnect(data, null);
        this.parent.holder.bindManager.setState(WatchBindManager.BindState.FAILURE, data);
    }
}
