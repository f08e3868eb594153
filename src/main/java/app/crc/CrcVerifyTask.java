/*
 * A Runnable that checks a frame ending in a CRC-16 and, on a match, passes only the payload part
 * to the callback. A frame that is too short, a checksum mismatch or any other exception is logged
 * and reported as a failure.
 */
package app.crc;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.ExceptionUtils;

public class CrcVerifyTask implements Runnable {
    public final byte[] data;
    public final AsyncBleCallback callback;

    public CrcVerifyTask(byte[] data, AsyncBleCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            int dataLength = data.length;
            // A frame of two bytes or fewer has no room for any payload beside the checksum, so it
            // is rejected.
            if (dataLength <= 2) {
                throw new RuntimeException("length less than 2");
            } else {
                // The payload ends at index length-3 and the stored CRC spans length-2 to
                // length-1. For a 5-byte frame that is indices 0 to 2 and 3 to 4.
                byte[] payload = ByteUtil.getBytes(data, 0, dataLength - 3);
                byte[] calculateCrc16Bytes = Crc16Utils.computeCrc16(payload);
                byte[] targetCrc16Bytes = ByteUtil.getBytes(data, dataLength - 2, dataLength - 1);
                if (!ByteUtil.byteEquals(calculateCrc16Bytes, targetCrc16Bytes)) {
                    throw new RuntimeException("calculateCrc16Bytes != targetCrc16Bytes");
                } else {
                    if (callback != null) {
                        // The success result omits the checksum bytes.
                        callback.sendSuccessMessage(payload);
                    }
                }
            }
        } catch (Exception e) {
            BleLogger.e("ralvalia-crc", "crc verify exception:" + ExceptionUtils.getStackMessage(e));
            if (callback != null) {
                callback.sendFailureMessage(new BleError("crc verify exception:" + e.getMessage()));
            }
        }
    }
}
