package com.ralvalia.ble.common.thread;

import android.os.HandlerThread;

/**
 * A looper thread of the BLE stack (connector, clients, managers each have their own).
 */
public class MessageHandlerThread extends HandlerThread {
    public MessageHandlerThread(String name) {
        super(name);
    }
}
