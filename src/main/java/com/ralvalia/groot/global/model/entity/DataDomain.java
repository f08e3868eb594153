/*
 * Base record for device-tied data: a device id string, a time zone ID and a daylight-saving flag,
 * plus string constants naming result data types. setTimezone derives the flag, while the Parcel
 * path restores it exactly as it was written.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.TimeZone;

public class DataDomain implements Parcelable {

    /**
     * Type keys for result data sets; nothing in this class reads them.
     */
    public static final String HEART_RATE = "HEART_RATE_RESULT_DATA";
    public static final String STEP = "STEP_RESULT_DATA";
    public static final String SLEEP = "SLEEP_RESULT_DATA";
    public static final String SPORT = "SPORT_RESULT_DATA";
    public static final String CALORIE = "CALORIE_RESULT_DATA";
    public static final String ENERGY = "STAMINA_RESULT_DATA";
    public static final String BLOOD_OXYGEN = "BLOOD_OXYGEN_RESULT_DATA";
    public static final String DISTANCE = "DISTANCE_RESULT_DATA";
    public static final String PRESSURE = "PRESSURE_RESULT_DATA";

    private String did;
    /**
     * Set to 1 when the zone was in daylight saving time at the moment setTimezone ran, and 0
     * otherwise.
     */
    private int dst;
    private String timezone;

    public DataDomain() {}

    public String getDid() {
        return did == null ? "" : did;
    }

    public int getDst() {
        return dst;
    }

    public String getTimezone() {
        return timezone == null ? "" : timezone;
    }
    
    public void setDid(String did) {
        this.did = did;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
        // Uses the current instant, not any timestamp of the data: "Europe/Berlin" gives 1 when
        // set in July and 0 in January. An unrecognized ID makes getTimeZone return GMT, which
        // gives 0. A later setDst call overrides the derived value.
        setDst(TimeZone.getTimeZone(timezone).inDaylightTime(new Date()) ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order did, timezone, dst must match readFromParcel.
        parcel.writeString(did);
        parcel.writeString(timezone);
        parcel.writeInt(dst);
    }

    public void readFromParcel(Parcel parcel) {
        // Assigns timezone directly instead of going through setTimezone, so the written dst is
        // kept rather than recomputed for the current date.
        did = parcel.readString();
        timezone = parcel.readString();
        dst = parcel.readInt();
    }

    public DataDomain(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<DataDomain> CREATOR = new Creator<DataDomain>() {
        @Override
        public DataDomain createFromParcel(Parcel source) {
            return new DataDomain(source);
        }

        @Override
        public DataDomain[] newArray(int size) {
            return new DataDomain[size];
        }
    };
}
