package com.ralvalia.groot.lib.ble.beacon;

/**
 * One AD structure of an advertising packet: its type and data.
 */
public class BleAdvertise {
    public final int type;
    public final byte[] data;

    public BleAdvertise(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
