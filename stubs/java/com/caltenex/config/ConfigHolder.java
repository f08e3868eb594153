package com.caltenex.config;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: link settings;
 * the packet payload limit is the default BLE MTU payload of 20 bytes.
 */
public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public int getMtu() {
        return 20;
    }
}
