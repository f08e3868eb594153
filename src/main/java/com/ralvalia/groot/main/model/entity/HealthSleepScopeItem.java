/*
 * Describes one sleep metric entry: a ScopeItem kind, title, value and status text, and a checked
 * flag. It implements Parcelable so Android can pass it between components. Setters return this
 * for chaining, string getters turn null into an empty string, and writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.ralvalia.groot.main.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class HealthSleepScopeItem  implements Parcelable {


    private ScopeItem scopeItem;
    private String title;
    private String value;
    private String status;
    private boolean checked;

    public ScopeItem getScopeItem() {
        return scopeItem;
    }

    // Returns "" instead of null, so callers can display or compare it without a check; getTitle
    // and getValue do the same.
    public String getStatus() {
        return status == null ? "" : status;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean isChecked() {
        return checked;
    }

    public HealthSleepScopeItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public HealthSleepScopeItem setScopeItem(ScopeItem scopeItem) {
        this.scopeItem = scopeItem;
        return this;
    }

    public HealthSleepScopeItem setStatus(String status) {
        this.status = status;
        return this;
    }

    public HealthSleepScopeItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public HealthSleepScopeItem setValue(String value) {
        this.value = value;
        return this;
    }

    public enum  ScopeItem{
        /**
         * Fell asleep
         */
        SLEEP_START_TIME,

        /**
         * Sleep time
         */
        SLEEP_DURATION,

        /**
         * Deep sleep rate
         */
        SLEEP_DEEP_RATIO,

        /**
         * Light sleep rate
         */
        SLEEP_LIGHT_RATIO,

        /**
         * Deep sleep time
         */
        SLEEP_DEEP_DURATION,

    }

    public HealthSleepScopeItem() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as its ordinal, with -1 standing for null, so reordering or
        // inserting ScopeItem constants changes what already-written parcels decode to.
        dest.writeInt(this.scopeItem == null ? -1 : this.scopeItem.ordinal());
        dest.writeString(this.title);
        dest.writeString(this.value);
        dest.writeString(this.status);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public HealthSleepScopeItem(Parcel in) {
        // Reads must mirror the order in writeToParcel exactly: ordinal, title, value, status,
        // flag. An ordinal outside the range of ScopeItem.values() throws
        // ArrayIndexOutOfBoundsException.
        int tmpScopeItem = in.readInt();
        this.scopeItem = tmpScopeItem == -1 ? null : ScopeItem.values()[tmpScopeItem];
        this.title = in.readString();
        this.value = in.readString();
        this.status = in.readString();
        this.checked = in.readByte() != 0;
    }

    // Lets Parcel-based code rebuild instances; createFromParcel delegates to the Parcel
    // constructor.
    public static final Creator<HealthSleepScopeItem> CREATOR = new Creator<HealthSleepScopeItem>() {
        @Override
        public HealthSleepScopeItem createFromParcel(Parcel source) {
            return new HealthSleepScopeItem(source);
        }

        @Override
        public HealthSleepScopeItem[] newArray(int size) {
            return new HealthSleepScopeItem[size];
        }
    };
}
