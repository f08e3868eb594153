package com.ralvalia.ble.connector.error;

import java.io.Serializable;

/**
 * A failure of the BLE stack: code says which step failed (5 not connected, 24 process timeout,
 * 27 response timeout, ...), detailCode carries the GATT status or the device's own code, -1 when
 * there is none.
 */
public class BleError implements Serializable {
    public int code;
    public int detailCode = -1;
    public String message;

    public BleError(String message) {
        this(-1, -1, message);
    }

    public BleError(int code, String message) {
        this(code, -1, message);
    }

    public BleError(int code, int detailCode, String message) {
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", detailCode=" + detailCode + ", message='" + message + "'}";
    }
}
