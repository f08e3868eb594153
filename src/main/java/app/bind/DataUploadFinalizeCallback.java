/*
 * Receives the reply to a data-upload finalize request and only logs the result; neither outcome
 * is passed to another callback or changes any state.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class DataUploadFinalizeCallback extends AsyncProtocolCallback {
    public DataUploadFinalizeCallback(WatchDataUploadManager dataUploadManager) {
        super();
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-dataSync", "dataUploadFinalize onFailure " + bleError);
    }

    @Override
    public void onSuccess(Object aVoid) {
        BleLogger.i("ralvalia-wa-dataSync", "dataUploadFinalize onSuccess");
    }
}
