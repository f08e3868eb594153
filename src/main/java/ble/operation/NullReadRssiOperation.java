/*
 * RSSI-read operation with no fields; getCallback returns null where a ReadRssiResult callback
 * would otherwise be.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.ReadRssiResult;

public class NullReadRssiOperation extends BleOperation<ReadRssiResult, BleError> {
    @Override
    public AsyncBleCallback<ReadRssiResult, BleError> getCallback() {
        return null;
    }
}
