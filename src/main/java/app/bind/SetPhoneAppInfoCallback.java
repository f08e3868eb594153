/*
 * First step of the phone-info chain. After the phone app info is accepted, it requests device
 * info; DeviceInfoSyncCallback then stores the model and starts time sync. The device, the
 * time-sync flag and the caller callback held here are read by those later steps.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.PbApi;

public class SetPhoneAppInfoCallback extends AsyncProtocolCallback {
    public final WatchDevice device;
    /**
     * DeviceInfoSyncCallback passes this value inverted to syncTime.
     */
    public final boolean timeSynced;
    public final AsyncProtocolCallback callback;

    public SetPhoneAppInfoCallback(WatchDevice device, boolean timeSynced, AsyncProtocolCallback cb) {
        super();
        this.device = device;
        this.timeSynced = timeSynced;
        this.callback = cb;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-Common", "setPhoneAppInfo onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object response) {
        PbApi.getDeviceInfo(device, new DeviceInfoSyncCallback(this));
    }
}
