/*
 * Supplies the current device, typed by T, on demand through a single getter.
 */
package com.ralvalia.groot.global.device.listener;

public interface OnCurrentDeviceListener<T> {
    T getDevice();
}
