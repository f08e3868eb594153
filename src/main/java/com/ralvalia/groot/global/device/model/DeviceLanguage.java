/*
 * Display language codes for a device. getValue gives 0, 1 or 2, and there is no lookup from code
 * back to enum.
 */
package com.ralvalia.groot.global.device.model;

public enum DeviceLanguage {
    /**
     * 中文
     */
    CHINESE(0),

    /**
     * 英文
     */
    ENGLISH(1),

    /**
     * 繁体
     */
    TAIWAN(2);

    private int value;

    DeviceLanguage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
