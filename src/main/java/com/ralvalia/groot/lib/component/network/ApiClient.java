/*
 * Holds the application-wide request client. init creates it once by reflection and configures it,
 * and getClient then returns it. Calling getClient before a successful init throws
 * UnsupportedOperationException.
 */
package com.ralvalia.groot.lib.component.network;

import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

public class ApiClient {
    public static volatile IRequestClient<NetworkOption, SendRequest> client;
    public static final Object lock = new Object();

    public static IRequestClient<NetworkOption, SendRequest> getClient() {
        if (client == null) {
            throw new UnsupportedOperationException("IRequestClient is null, please init in application first!");
        }
        return client;
    }

    public static <T extends IRequestClient<NetworkOption, SendRequest>> void init(Class<T> clientClass, NetworkOption option) {
        // Double-checked locking: after the first successful init, later calls are ignored,
        // including their option.
        if (client == null) {
            synchronized (lock) {
                if (client == null) {
                    try {
                        // Needs an accessible no-arg constructor. If reflection fails, the error
                        // is only printed, client stays null and getClient keeps throwing.
                        T instance = clientClass.newInstance();
                        instance.init(option);
                        client = instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
