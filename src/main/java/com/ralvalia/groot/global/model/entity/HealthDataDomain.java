/*
 * Extends DataDomain with a date string and an int interval, and passes both through Android
 * parcels after the fields the parent class handles. The parent's data comes first, then date,
 * then interval, in writeToParcel, the Parcel constructor and readFromParcel alike, so all three
 * must change together.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 健康数据domain，基于一天数据
 */
public class HealthDataDomain extends DataDomain {
    private String date;
    private int interval;


    public String getDate() {
        return date == null ? "" : date;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Refills an existing instance from a parcel. The super call consumes the parent's part first,
     * so date and interval are read from the right position.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.date = in.readString();
        this.interval = in.readInt();
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        dest.writeInt(this.interval);
    }

    public HealthDataDomain() {
        super();
    }

    /**
     * super(in) reads the parent's fields before this constructor reads date and interval, the
     * same order writeToParcel uses.
     */
    public HealthDataDomain(Parcel in) {
        super(in);
        this.date = in.readString();
        this.interval = in.readInt();
    }

    /**
     * Because this creator builds a HealthDataDomain, a parcel unpacked with it restores the
     * subclass together with its date and interval, not just a DataDomain.
     */
    public static final Parcelable.Creator<HealthDataDomain> CREATOR = new Parcelable.Creator<HealthDataDomain>() {
        @Override
        public HealthDataDomain createFromParcel(Parcel source) {
            return new HealthDataDomain(source);
        }

        @Override
        public HealthDataDomain[] newArray(int size) {
            return new HealthDataDomain[size];
        }
    };
}
