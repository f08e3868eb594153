/*
 * Kinds of device the app tells apart; WEAR is the only one.
 */
package com.ralvalia.groot.global.device.model;

public enum DeviceType {
    /**
     * 穿戴设备
     */
    WEAR
}
