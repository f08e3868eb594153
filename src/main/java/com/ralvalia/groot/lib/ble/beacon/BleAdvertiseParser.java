package com.ralvalia.groot.lib.ble.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a scan record into its AD structures (length, type, data); stops at a zero length or
 * at a structure that runs past the record.
 */
public final class BleAdvertiseParser {

    private BleAdvertiseParser() {
    }

    public static List<BleAdvertise> parse(byte[] scanRecord) {
        List<BleAdvertise> advertises = new ArrayList<>();
        if (scanRecord == null) {
            return advertises;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            advertises.add(new BleAdvertise(type, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += 1 + length;
        }
        return advertises;
    }
}
