/*
 * Relays OTA protocol events (success, failure, progress and update bundles) to a caller-supplied
 * BLE callback by posting the matching send message on it. With a null callback every event
 * becomes a no-op, except that each update bundle is still logged.
 */
package app.bind;

import android.os.Bundle;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class OtaCallback extends AsyncProtocolCallback<Void, BleError> {

    public final AsyncBleCallback<Void, BleError> callback;

    public OtaCallback(WatchOtaManager owner, AsyncBleCallback<Void, BleError> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void data) {
        // The field is read into a local so that the null check and the send use the same
        // reference.
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            l.sendSuccessMessage(data);
        }
    }

    @Override
    public void onFailure(BleError error) {
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            l.sendFailureMessage(error);
        }
    }

    @Override
    public void onProgress(float progress) {
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            l.sendProgressMessage(progress);
        }
    }

    @Override
    public void onUpdate(Bundle data) {
        // Reads the key_speed float only for logging; Bundle.getFloat returns 0.0 when that key is
        // absent.
        BleLogger.d("ralvalia-wa-ota", "OtaManager.transferSingleFile speed=" + data.getFloat("key_speed"));
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            l.sendUpdateMessage(data);
        }
    }
}
