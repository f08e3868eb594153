/*
 * Holds a Handler bound to its own started worker thread, for running OTA work off the caller's
 * thread, plus a BLE callback field that stays null until something sets it.
 */
package app.bind;

import android.os.Handler;

import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class WatchOtaManager {

    public Handler handler;
    public AsyncBleCallback<Void, BleError> bleCallback;

    public WatchOtaManager() {
        MessageHandlerThread worker = new MessageHandlerThread("OtaManager-worker");
        worker.start();
        handler = new Handler(worker.getLooper());
    }
}
