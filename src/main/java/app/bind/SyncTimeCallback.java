package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * Last step of the phone-info chain. It forwards the time-sync result to the callback held by
 * SetPhoneAppInfoCallback, with null on success.
 */
public class SyncTimeCallback extends AsyncBleCallback<Void, BleError> {
    public final DeviceInfoSyncCallback deviceInfoCallback;
    public SyncTimeCallback(DeviceInfoSyncCallback deviceInfoCallback) {
        super();
        this.deviceInfoCallback = deviceInfoCallback;
    }

    @Override
    public void onFailure(BleError bleError) {
        if (deviceInfoCallback.phoneAppInfoCallback.callback != null) {
            deviceInfoCallback.phoneAppInfoCallback.callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Void response) {
        if (deviceInfoCallback.phoneAppInfoCallback.callback != null) {
            deviceInfoCallback.phoneAppInfoCallback.callback.sendSuccessMessage(null);
        }
    }
}
