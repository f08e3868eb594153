/*
 * Reports the result of a stop-OTA request to a caller callback and, on a response timeout,
 * recovers the link. A failure with error code 27 makes it disconnect the device and then log in
 * again 2000 ms later, posted on the UI handler. The delayed login runs whether the disconnect
 * succeeds or fails.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class StopOtaCallback extends AsyncProtocolCallback<Void, BleError> {

    public final AsyncBleCallback<Void, BleError> callback;
    public final WatchDevice device;

    public StopOtaCallback(WatchOtaManager owner, AsyncBleCallback<Void, BleError> callback, WatchDevice device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void onSuccess(Void data) {
        BleLogger.i("ralvalia-wa-ota", "stopOta onSuccess");
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            // Sends null, because the payload type is Void.
            l.sendSuccessMessage(null);
        }
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-ota", "stopOta onFailure:" + error);
        AsyncBleCallback<Void, BleError> l = this.callback;
        if (l != null) {
            l.sendFailureMessage(error);
        }
        // 27: wait response timeout
        if (error != null && error.getCode() == 27) {
            BleLogger.e("ralvalia-wa-ota", "failure BLE_WAIT_RESPONSE_TIMEOUT do disconnect and login");
            device.disconnect(error, new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onSuccess(Void data) {
                    // After a clean disconnect, the login goes through a LoginTask that is given
                    // this callback.
                    BleHandler.getUiHandler().postDelayed(new LoginTask(StopOtaCallback.this), 2000L);
                }

                @Override
                public void onFailure(BleError error) {
                    // If the disconnect itself fails, login is still tried after the same 2000 ms
                    // delay, calling device.login directly with no callback.
                    BleHandler.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            device.login(null);
                        }
                    }, 2000L);
                }
            });
        }
    }
}
