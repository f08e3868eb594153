/*
 * Stand-in for the AMap location SDK (com.amap.api:location, not served by Maven Central). Fixes
 * come from the platform LocationManager (under Robolectric, its location shadows). Only the
 * members the app calls.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A fix: position, accuracy, bearing, speed and time, with an error code (0 for a good fix). */
public class AMapLocation implements Parcelable {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    /**
     * Keeps its own position fields instead of inheriting them, since this stub's AMapLocation
     * does not extend the platform Location as the SDK's does, so Location methods such as
     * getAltitude are missing here.
     */
    private final String provider;
    private double latitude;
    private double longitude;
    private float accuracy;
    private float bearing;
    private float speed;
    private long time;
    private int errorCode;

    public AMapLocation(String provider) {
        this.provider = provider;
    }

    /** The platform's fix, as the client hands it on. */
    AMapLocation(Location location) {
        this(location.getProvider());
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        speed = location.getSpeed();
        time = location.getTime();
    }

    public String getProvider() {
        return provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only these eight values go into the parcel, fewer than the SDK's fix carries.
        parcel.writeString(provider);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeFloat(accuracy);
        parcel.writeFloat(bearing);
        parcel.writeFloat(speed);
        parcel.writeLong(time);
        parcel.writeInt(errorCode);
    }

    public static final Parcelable.Creator<AMapLocation> CREATOR = new Parcelable.Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            AMapLocation location = new AMapLocation(in.readString());
            location.latitude = in.readDouble();
            location.longitude = in.readDouble();
            location.accuracy = in.readFloat();
            location.bearing = in.readFloat();
            location.speed = in.readFloat();
            location.time = in.readLong();
            location.errorCode = in.readInt();
            return location;
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };
}
