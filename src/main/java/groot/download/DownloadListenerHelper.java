package groot.download;

import com.ralvalia.groot.lib.component.download.OnDownloadListener;

/**
 * Download listeners belong to the OkDownloadClient that reports to them; each download makes its
 * own client.
 */
public final class DownloadListenerHelper {
    /**
     * Nothing to do: the callers pass a listener already added to its own client, which keeps it
     * after a cancel, and there is no other client to add it to.
     */
    public static void registerDownloadListener(OnDownloadListener listener) {
    }
}
