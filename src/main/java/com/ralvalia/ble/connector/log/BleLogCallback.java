package com.ralvalia.ble.connector.log;

/**
 * Where the BLE stack's log lines go; set through BleEngine.init.
 */
public interface BleLogCallback {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
