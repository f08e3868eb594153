package com.ralvalia.groot.lib.ble.requestresult;

/**
 * A characteristic read: the value the device gave.
 */
public class ReadResult {
    public byte[] value;

    public ReadResult(byte[] value) {
        this.value = value;
    }
}
