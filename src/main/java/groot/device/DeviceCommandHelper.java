package groot.device;

import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;

/**
 * No-op default implementations.
 */
public final class DeviceCommandHelper {
    /**
     * Does nothing: the callback is never invoked, so a caller waiting on it never gets a result.
     */
    public static void sendCommand(OnDeviceCommandListener listener,
                                   DeviceCmd cmd,
                                   Object payload,
                                   AsyncCallback callback) {
    }

    /**
     * The listener is not stored.
     */
    public static void registerCommandListener(OnDeviceCommandListener listener) {
    }
}
