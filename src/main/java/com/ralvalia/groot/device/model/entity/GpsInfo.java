package com.ralvalia.groot.device.model.entity;

/**
 * Latitude and longitude sent with device/check_use_permit (serialized to JSON as lat and lng).
 */
public class GpsInfo {

    private double lat;

    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
