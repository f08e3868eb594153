/*
 * Final step of the bind chain. Once the connected-policy exchange reports back, it sets the bind
 * manager to SUCCESS on both outcomes, reaching the device and bind manager through two parent
 * hops. On success it also tells the device's protocol callback that the link is connected. On
 * failure it disconnects the device before setting the state.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class BindConnectedPolicyCallback extends AsyncProtocolCallback<Void, BleError> {
    public final BindStartCallback parent;

    public BindConnectedPolicyCallback(BindStartCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Void data) {
        BleLogger.i("ralvalia-wa-bind", "doConnectedPolicy onSuccess");
        // 绑定成功
        this.parent.parent.holder.bindManager.setState(WatchBindManager.BindState.SUCCESS, null);

        // This null check covers devices that have no protocol callback registered, in which case
        // no connected message is sent.
        if (this.parent.parent.holder.device.getProtocolCallback() != null) {
            this.parent.parent.holder.device.getProtocolCallback().sendConnectedMessage();
        }
    }

    @Override
    public void onFailure(BleError data) {
        BleLogger.e("ralvalia-wa-bind", "doConnectedPolicy onFailure:" + data);
        // 即便出错，也认为绑定成功
        this.parent.parent.holder.device.disconnect(data, null);
        this.parent.parent.holder.bindManager.setState(WatchBindManager.BindState.SUCCESS, null);
    }
}
