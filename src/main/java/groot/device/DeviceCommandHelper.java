/*
 * Sending a command does nothing, while registering a command listener hands it to the current
 * device service.
 */
package groot.device;

import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;

/**
 * Device command listeners: registering goes to the DeviceService that ModuleManager holds
 * (nothing happens without one).
 */
public final class DeviceCommandHelper {
    /**
     * Empty body: the command, payload and callback go unused, so the caller never hears success
     * or failure.
     */
    public static void sendCommand(OnDeviceCommandListener listener,
                                   DeviceCmd cmd,
                                   Object payload,
                                   AsyncCallback callback) {
    }

    public static void registerCommandListener(OnDeviceCommandListener listener) {
        // The service is looked up on each call; if there is no device service yet, the listener
        // is dropped, not queued.
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addCommandListener(listener);
        }
    }
}
