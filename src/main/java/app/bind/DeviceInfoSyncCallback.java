/*
 * Middle step of the phone-info chain started by SetPhoneAppInfoCallback. It stores the model from
 * the device-info reply on the device and then asks the device to sync time, and SyncTimeCallback
 * reports the final result. Failures go straight to the callback held by SetPhoneAppInfoCallback.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class DeviceInfoSyncCallback extends AsyncProtocolCallback {
    public final SetPhoneAppInfoCallback phoneAppInfoCallback;
    public DeviceInfoSyncCallback(SetPhoneAppInfoCallback phoneAppInfoCallback) {
        super();
        this.phoneAppInfoCallback = phoneAppInfoCallback;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-Common", "getDeviceInfo onFailure:" + bleError);
        if (phoneAppInfoCallback.callback != null) {
            phoneAppInfoCallback.callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object object) {
        PBDevice.DeviceInfo response = (PBDevice.DeviceInfo) object;
        phoneAppInfoCallback.device.setModel(response.getModel());
        // The first syncTime argument is the inverse of timeSynced, so a callback built with true
        // passes false.
        phoneAppInfoCallback.device.syncTime(!phoneAppInfoCallback.timeSynced, new SyncTimeCallback(this));
    }
}
