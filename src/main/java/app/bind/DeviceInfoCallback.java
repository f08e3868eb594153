/*
 * Starts the bind information request. When the device-info reply arrives, it chains a credential
 * request to the same device and passes itself and the info to DeviceCredentialCallback, which
 * reads the caller callback from this object. A failure here ends the chain and goes straight to
 * the caller.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class DeviceInfoCallback extends AsyncProtocolCallback {
    public final WatchDevice device;
    /**
     * Caller callback shared with DeviceCredentialCallback; when it is null, no result is
     * reported.
     */
    public final AsyncBleCallback callback;
     public DeviceInfoCallback(WatchBindManager bindManager, WatchDevice device, AsyncBleCallback cb) {
        super();
        this.device = device;
        this.callback = cb;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-bind", "PbApi.getDeviceInfo onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object object) {
        PBDevice.DeviceInfo info = (PBDevice.DeviceInfo) object;
        PbApi.getDevCredential(device, new DeviceCredentialCallback(this, info));
    }
}
