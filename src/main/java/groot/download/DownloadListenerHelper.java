package groot.download;

import com.ralvalia.groot.lib.component.download.OnDownloadListener;

/**
 * No-op default implementation.
 */
public final class DownloadListenerHelper {
    /**
     * Registration is a no-op; the listener never receives download events.
     */
    public static void registerDownloadListener(OnDownloadListener listener) {
    }
}
