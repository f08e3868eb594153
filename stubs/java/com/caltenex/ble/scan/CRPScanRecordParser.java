package com.caltenex.ble.scan;

import com.caltenex.ble.scan.bean.CRPScanRecordInfo;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: reads a CRP
 * watch's advertisement. The record is a list of [length][type][data] structures; a watch puts
 * manufacturer data (type 0xFF) there, a 2-byte company id then its 3-letter platform code in
 * ASCII. a() gives null for a record without one.
 */
public class CRPScanRecordParser {
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int CODE_LENGTH = 3;

    public static CRPScanRecordInfo a(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                return null;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int dataStart = index + 2;
            int dataLength = length - 1;
            if (type == TYPE_MANUFACTURER_DATA && dataLength >= 2 + CODE_LENGTH) {
                String code = new String(scanRecord, dataStart + 2, CODE_LENGTH, StandardCharsets.US_ASCII);
                return new CRPScanRecordInfo(code);
            }
            index += length + 1;
        }
        return null;
    }
}
