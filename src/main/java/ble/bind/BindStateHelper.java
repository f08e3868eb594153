/*
 * Answers a device-status request with success and the default status on the callback; the
 * listener and the passed status are never read.
 */
package ble.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.watch.protocol.listener.OnBindStateSyncListener;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public final class BindStateHelper {
    // Always answers with the default device status, whatever status was passed in.
    public static void sendDeviceStatusSuccess(OnBindStateSyncListener listener,
                                               PBDevice.DeviceStatus status,
                                               AsyncBleCallback callback) {
        // With a null callback, no answer is sent at all.
        if (callback != null) {
            callback.sendSuccessMessage(PBDevice.DeviceStatus.getDefaultInstance());
        }
    }
}
