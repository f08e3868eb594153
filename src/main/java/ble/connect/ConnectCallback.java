/*
 * Wraps a connection callback for one device so that a ConnectLock taken before connecting is
 * released however the attempt ends. It logs the outcome with the device MAC, then forwards the
 * result or error to the wrapped callback if one was given.
 */
package ble.connect;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.transfer.device.BleDevice;

/**
 * 包装 startConnect 的回调, 在连接完成后释放锁
 */
public class ConnectCallback extends AsyncBleCallback<Void, BleError> {
    public final ConnectLock lock;
    public final BleDevice device;
    public final AsyncBleCallback<Void, BleError> callback;

    public ConnectCallback(ConnectLock lock, BleDevice device, AsyncBleCallback<Void, BleError> callback) {
        this.lock = lock;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onFailure(BleError err) {
        BleLogger.e("ble-connect", device.getMac() + " startConnect onFailure:" + err);
        // Released before forwarding, so the lock is already free when the wrapped callback is
        // notified.
        lock.release();
        if (callback != null) {
            callback.sendFailureMessage(err);
        }
    }

    @Override
    public void onSuccess(Void result) {
        BleLogger.i("ble-connect", device.getMac() + " startConnect onSuccess");
        lock.release();
        if (callback != null) {
            callback.sendSuccessMessage(result);
        }
    }
}
