package com.ralvalia.ble.connector.handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The BLE stack's pool for work off the GATT and looper threads (encryption, CRC).
 */
public final class BleThreadPool {
    private static final BleThreadPool INSTANCE = new BleThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ble-pool");
        thread.setDaemon(true);
        return thread;
    });

    private BleThreadPool() {
    }

    public static BleThreadPool get() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
