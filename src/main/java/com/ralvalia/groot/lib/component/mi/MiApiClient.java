/*
 * Lazily creates one shared MijiaRequestClient with a default NetworkOption, using double-checked
 * locking on lock.
 */
package com.ralvalia.groot.lib.component.mi;

import com.ralvalia.groot.lib.component.network.IRequestClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

public class MiApiClient {
    public static volatile IRequestClient<NetworkOption, SendRequest> client;
    public static final Object lock = new Object();

    public static IRequestClient<NetworkOption, SendRequest> getClient() {
        if (client == null) {
            synchronized (lock) {
                if (client == null) {
                    IRequestClient<NetworkOption, SendRequest> created = new MijiaRequestClient();
                    created.init(new NetworkOption.Builder().build());
                    // The volatile field is assigned only after init has run, so other threads
                    // never see a client that is not yet initialised.
                    client = created;
                }
            }
        }
        return client;
    }
}
