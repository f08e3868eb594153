package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a file or bitmap transfer to the watch. The SDK's
 * senders report onTransStateChanged (1 failed, 2 completed, 3 cancelled, 4 timed out), which
 * reaches a() on completion and c(state) otherwise.
 */
public interface CRPFileTransListener {
    void onTransStart();

    void onTransProgressChanged(int percent);

    void a();

    void c(int error);

    default void onTransStateChanged(int state) {
        if (state == 2) {
            a();
        } else {
            c(state);
        }
    }
}
