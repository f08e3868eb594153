/*
 * Keeps one process-wide account provider in a static field; put replaces it and get returns it,
 * or null before any put.
 */
package com.norlatix.ucashier.sdk.app;

import com.norlatix.sdk.INorlatixAccountProvider;

public class AccountProviderHolder {
    private static INorlatixAccountProvider sInstance;

    public static INorlatixAccountProvider get() {
        return sInstance;
    }

    public static void put(INorlatixAccountProvider provider) {
        sInstance = provider;
    }
}
