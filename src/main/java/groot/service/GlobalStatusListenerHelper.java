package groot.service;

import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;

/**
 * No-op default implementations.
 */
public final class GlobalStatusListenerHelper {
    /**
     * Registering has no effect, so none of the status callbacks below ever reach the listener.
     */
    public static void registerGlobalStatusListener(OnGlobalStatusListener listener) {
    }

    /**
     * Unregistering is likewise a no-op and needs no earlier register call.
     */
    public static void unregisterGlobalStatusListener(OnGlobalStatusListener listener) {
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

    public static void onSyncFinished(OnGlobalStatusListener listener) {
    }

    public static void onErrorReported(OnGlobalStatusListener listener) {
    }
}
