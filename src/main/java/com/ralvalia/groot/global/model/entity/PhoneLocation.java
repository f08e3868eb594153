package com.ralvalia.groot.global.model.entity;

/**
 * What the phone tells the device about its location service.
 */
public class PhoneLocation {
    private boolean gpsOpen;

    public void setGpsOpen(boolean gpsOpen) {
        this.gpsOpen = gpsOpen;
    }
}
