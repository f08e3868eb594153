/*
 * Phone position with a GPS flag; nothing ties the flag to the coordinates, which stay 0.0 until
 * set, so a 0.0 pair can also mean unset.
 */
package com.ralvalia.watch.adapter.model.entity;

public class PhoneLocation {
    private boolean gpsOpen;
    private double lat;
    private double lon;

    public boolean isGpsOpen() {
        return gpsOpen;
    }

    public void setGpsOpen(boolean gpsOpen) {
        this.gpsOpen = gpsOpen;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
