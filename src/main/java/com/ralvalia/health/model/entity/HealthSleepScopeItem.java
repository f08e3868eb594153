/*
 * Carries one sleep entry: which of five sleep measures it is, plus a summary, an enabled flag, a
 * date and a start time. Setters return this so calls can be chained, and getters turn null
 * strings into empty ones. The object travels as a Parcelable, and writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.ralvalia.health.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthSleepScopeItem implements Parcelable {
    /**
     * Parcels store these constants by ordinal, so reordering them makes a reader map a number to
     * a different constant than the writer meant.
     */
    public enum ScopeItem {
        SLEEP_START_TIME, SLEEP_DURATION, SLEEP_DEEP_RATIO, SLEEP_LIGHT_RATIO, SLEEP_DEEP_DURATION
    }

    public ScopeItem scopeItem;
    public String summary;
    public boolean enabled;
    public String date;
    public String startTime;

    /**
     * Leaves scopeItem and the strings null and enabled false until setters run.
     */
    public HealthSleepScopeItem() {
    }

    public ScopeItem getScopeItem() {
        return scopeItem;
    }

    /**
     * Returns an empty string in place of null; the field itself may still hold null.
     */
    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HealthSleepScopeItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public HealthSleepScopeItem setScopeItem(ScopeItem scopeItem) {
        this.scopeItem = scopeItem;
        return this;
    }

    public HealthSleepScopeItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public HealthSleepScopeItem setDate(String date) {
        this.date = date;
        return this;
    }

    public HealthSleepScopeItem setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Reads in the order writeToParcel wrote: ordinal, date, startTime, summary, enabled byte. -1
     * restores a null scopeItem, and an ordinal of 2 gives SLEEP_DEEP_RATIO.
     */
    public HealthSleepScopeItem(Parcel in) {
        int tmpScopeItem = in.readInt();
        this.scopeItem = tmpScopeItem == -1 ? null : ScopeItem.values()[tmpScopeItem];
        this.date = in.readString();
        this.startTime = in.readString();
        this.summary = in.readString();
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<HealthSleepScopeItem> CREATOR = new Creator<HealthSleepScopeItem>() {
        @Override
        public HealthSleepScopeItem createFromParcel(Parcel in) {
            return new HealthSleepScopeItem(in);
        }

        @Override
        public HealthSleepScopeItem[] newArray(int size) {
            return new HealthSleepScopeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Ordinals start at 0, so -1 can mark a null scopeItem.
        parcel.writeInt(scopeItem == null ? -1 : scopeItem.ordinal());
        parcel.writeString(this.date);
        parcel.writeString(this.startTime);
        parcel.writeString(this.summary);
        // enabled travels as byte 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }
}
