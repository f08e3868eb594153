/*
 * Device data fetch entry point with an empty body, so the listener, the domain and the callback
 * are all left unused.
 */
package groot.device;

import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.lib.common.listener.OnResultListener;

/**
 * No-op default implementation.
 */
public final class DataFetchHelper {
    public static void fetchDeviceData(OnDeviceDataFetchListener listener,
                                       DataUploadDomain domain,
                                       OnResultListener callback) {
    }
}
