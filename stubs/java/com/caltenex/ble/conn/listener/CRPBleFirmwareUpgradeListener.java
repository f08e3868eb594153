package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: firmware upgrade: a() completed, b() progress in percent.
 */
public interface CRPBleFirmwareUpgradeListener {
    void a();

    void b(int percent, float speed);

    void onError(int code, String message);
}
