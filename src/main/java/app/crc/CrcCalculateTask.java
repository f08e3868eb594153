/*
 * A Runnable that appends a CRC-16 of the given bytes to those same bytes and hands the combined
 * array to the callback's success message. Any exception is logged with its stack text and
 * reported as a failure wrapped in a BleError.
 */
package app.crc;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.ExceptionUtils;

public class CrcCalculateTask implements Runnable {
    public final byte[] data;
    public final AsyncBleCallback callback;

    public CrcCalculateTask(byte[] data, AsyncBleCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            byte[] crcBytes = Crc16Utils.computeCrc16(data);
            // The checksum follows the data, which is the trailing layout CrcVerifyTask splits off
            // again.
            byte[] result = ByteUtil.concat(data, crcBytes);
            if (callback != null) {
                callback.sendSuccessMessage(result);
            }
        } catch (Exception e) {
            BleLogger.e("ralvalia-crc", "crc calculate exception:" + ExceptionUtils.getStackMessage(e));
            if (callback != null) {
                callback.sendFailureMessage(new BleError("crc calculate exception:" + e.getMessage()));
            }
        }
    }
}
