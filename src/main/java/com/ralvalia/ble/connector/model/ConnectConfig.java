/*
 * Holds the settings of one connection as mutable ints with defaults.
 */
package com.ralvalia.ble.connector.model;

/**
 * Timing and MTU of one connection.
 */
public class ConnectConfig {
    /**
     * The connect timeout defaults to 30,000 ms. mtuTimeout has no setter, so it stays at 3000 ms.
     */
    private int connectTimeout = 30 * 1000;
    private int mtu = 247;
    private int mtuTimeout = 3000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public int getMtuTimeout() {
        return mtuTimeout;
    }
}
