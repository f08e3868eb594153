/*
 * Handles the reply to a device-log start request and records on the shared WatchDevLogManager how
 * many logs the device reports. If there are none, the caller gets success at once. Otherwise
 * message 1 is posted to the manager's handler after a delay, and nothing is reported to the
 * caller from here.
 */
package app.bind;

import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBDevLog;

/**
 * Handles the device-log start reply and stores the expected log count on the WatchDevLogManager.
 */
public class DeviceLogStartCallback extends AsyncProtocolCallback {
    public final WatchDevLogManager session;
    public final AsyncBleCallback callback;
    public DeviceLogStartCallback(WatchDevLogManager devLogManager, AsyncBleCallback cb) {
        super();
        session = devLogManager;
        this.callback = cb;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-devLog", "PbApi.startDeviceLog onFailure:" + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Object object) {
        PBDevLog.DevLogStartResult log = (PBDevLog.DevLogStartResult) object;
        this.session.expectedCount = log.getTotal();
        // A total of zero or less means there is nothing to fetch, so success is sent with a null
        // result.
        if (this.session.expectedCount <= 0) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            BleLogger.i("ralvalia-wa-devLog", "PbApi.startDeviceLog onSuccess log.sessionId:" + log.getSessionId());
            // Message 1 is delivered 5000 milliseconds later, that is 5 seconds, on the manager's
            // handler.
            this.session.handler.sendMessageDelayed(Message.obtain(session.handler, 1), 5000);
        }
    }
}
