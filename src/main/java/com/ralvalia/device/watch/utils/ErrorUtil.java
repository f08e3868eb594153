/*
 * Turns a BLE connector error into the common Error with its code, detail code and message; null
 * becomes an Error built from an empty string.
 */
package com.ralvalia.device.watch.utils;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.groot.lib.common.error.Error;

public class ErrorUtil {
    public static Error convertBleError(BleError bleError) {
        if (bleError == null) {
            return new Error("");
        }
        return new Error(bleError.getCode(), bleError.getDetailCode(), bleError.getMessage());
    }
}
