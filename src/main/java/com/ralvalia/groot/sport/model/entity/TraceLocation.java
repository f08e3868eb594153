package com.ralvalia.groot.sport.model.entity;

/**
 * One fix of a track as SportManager keeps it: position, speed (m/s), bearing, the fix time and
 * whether the sport was paused when it came.
 */
public class TraceLocation {
    private double latitude;
    private double longitude;
    private float speed;
    private float bearing;
    private long time;
    private boolean pause;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }

    public boolean isPause() {
        return pause;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
