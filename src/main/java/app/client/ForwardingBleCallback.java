/*
 * Receives the encrypted request bytes, hands them with a ResponseForwardCallback built on this
 * instance to a CRC calculation task on the BLE thread pool, and passes encryption failures on to
 * the wrapped callback.
 */
package app.client;

import app.crc.CrcCalculateTask;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleThreadPool;

public class ForwardingBleCallback extends AsyncBleCallback<byte[], BleError> {
    public final AsyncBleCallback callback;

    public ForwardingBleCallback(PbClient client, AsyncBleCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onFailure(BleError error) {
        // With no wrapped callback the failure goes nowhere.
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(byte[] pbRequestData) {
        //encrypt success
        //计算Crc16
        ResponseForwardCallback forwardingCallback = new ResponseForwardCallback(this);
        CrcCalculateTask crcCalculateTask = new CrcCalculateTask(pbRequestData, forwardingCallback);
        BleThreadPool.get().submit(crcCalculateTask);
    }
}
