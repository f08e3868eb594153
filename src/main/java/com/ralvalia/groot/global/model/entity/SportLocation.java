/*
 * Carries one track point (position, speed, time, bearing and pause flag) between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order and types, or every field after a mismatch comes back wrong.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a sport track.
 */
public class SportLocation implements Parcelable {
    private double lat;
    private double lon;
    private float speed;
    private long time;
    private float bear;
    private boolean pause;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public float getBear() {
        return bear;
    }

    public boolean isPause() {
        return pause;
    }

    public SportLocation(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        speed = in.readFloat();
        time = in.readLong();
        bear = in.readFloat();
        // The boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        pause = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeFloat(speed);
        dest.writeLong(time);
        dest.writeFloat(bear);
        dest.writeByte((byte) (pause ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the object carries no file descriptors.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SportLocation> CREATOR = new Creator<SportLocation>() {
        @Override
        public SportLocation createFromParcel(Parcel source) {
            return new SportLocation(source);
        }

        @Override
        public SportLocation[] newArray(int size) {
            return new SportLocation[size];
        }
    };
}
