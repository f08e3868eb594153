/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.utils;

import java.util.HashMap;

public class EasyMap<K, V> extends HashMap<K, V> {
    public EasyMap<K, V> easyPut(K key, V value) {
        put(key, value);
        return this;
    }

    /** Puts only a non-null value. */
    public EasyMap<K, V> easyPutOpt(K key, V value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
