package com.caltenex.ble.conn.type;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: which of the
 * watch's last three workouts a heart-rate query asks for.
 */
public enum CRPHistoryDynamicRateType {
    FIRST_HEART_RATE((byte) 1), SECOND_HEART_RATE((byte) 2), THIRD_HEART_RATE((byte) 3);

    private final byte value;

    CRPHistoryDynamicRateType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static CRPHistoryDynamicRateType of(byte value) {
        for (CRPHistoryDynamicRateType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
