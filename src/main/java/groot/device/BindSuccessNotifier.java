package groot.device;

import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;

public final class BindSuccessNotifier {
    public static void notifyBindSuccess(OnDeviceBindListener listener,
                                         BindInfo info,
                                         AsyncCallback callback) {
        // Success always carries a null payload, so callers get no bind details. A null callback
        // gets nothing.
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }
}
