/*
 * Registering an auth listener does nothing; the listener is never stored.
 */
package groot.service;

import com.ralvalia.groot.global.service.listener.OnAuthListener;

/**
 * No-op default implementation.
 */
public final class AuthListenerHelper {
    public static void registerAuthListener(OnAuthListener listener) {
    }
}
