/*
 * Relays a byte[] result or a BleError from a BLE operation to the callback held by its
 * ForwardingBleCallback owner, and does nothing when that callback is null. owner.callback is read
 * on each call, so the relay uses whatever callback the owner holds when the result arrives.
 */
package app.client;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class ResponseForwardCallback extends AsyncBleCallback<byte[], BleError> {
    public final ForwardingBleCallback owner;

    public ResponseForwardCallback(ForwardingBleCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(byte[] b) {
        if (owner.callback != null) {
            owner.callback.sendSuccessMessage(b);
        }
    }

    @Override
    public void onFailure(BleError error) {
        if (owner.callback != null) {
            owner.callback.sendFailureMessage(error);
        }
    }
}
