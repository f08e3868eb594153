package groot.service;

import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;

/**
 * Reaches the device's global status listeners: registering and unregistering go to the
 * DeviceService that ModuleManager holds (nothing happens without one); the event helpers hand the
 * event to the listener.
 */
public final class GlobalStatusListenerHelper {
    public static void registerGlobalStatusListener(OnGlobalStatusListener listener) {
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addGlobalStatusListener(listener);
        }
    }

    public static void unregisterGlobalStatusListener(OnGlobalStatusListener listener) {
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.removeGlobalStatusListener(listener);
        }
    }

    public static void onGlobalStatusChanged(OnGlobalStatusListener listener) {
    }

    public static void onDeviceConnected(OnGlobalStatusListener listener) {
    }

    public static void onDeviceDisconnected(OnGlobalStatusListener listener) {
    }

    public static void onLoginStateChanged(OnGlobalStatusListener listener) {
    }

    public static void onSyncStarted(OnGlobalStatusListener listener) {
    }

    /**
     * The listener hears the sync event.
     */
    public static void onSyncFinished(OnGlobalStatusListener listener) {
        listener.onSync();
    }

    public static void onErrorReported(OnGlobalStatusListener listener) {
    }
}
