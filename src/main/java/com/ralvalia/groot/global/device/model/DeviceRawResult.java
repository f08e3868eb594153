package com.ralvalia.groot.global.device.model;

/**
 * What the device reports when a raw voice capture stops: the number of chunks it will send.
 */
public class DeviceRawResult {
    private int total;

    public int getTotal() {
        return total;
    }
}
