package com.ralvalia.ble.connector.device;

/**
 * What a BleConnector needs to know of the device it connects to.
 */
public interface ConnectDevice {
    String getMac();

    /**
     * Milliseconds to wait before announcing CONNECTED, 0 for at once.
     */
    long getDelayCallback();

    boolean isRequestMtu();

    boolean isEnablePhy2M();
}
