/*
 * Describes a device's do-not-disturb configuration, made of a mode, a list of time windows and
 * three int flags, and lets Android pass it between components as a Parcelable. writeToParcel and
 * the Parcel constructor are a pair that must write and read the same fields in the same order.
 * The nested DndDuration follows the same pattern for each window and travels inside the outer
 * parcel through writeList. A null mode is encoded as -1, and a decoded setting always has a
 * non-null durations list.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DoNotDisturbSetting implements Parcelable {
    public enum DndMode {
        DISABLE, SMART, TIMING
    }

    public static final String TAG_LUNCH = "lunch";
    public static final String TAG_DEFAULT = "default";

    private int raiseToWake;
    private DndMode mode;
    private List<DndDuration> durations;
    private int homeVibrate;
    private int lunchModeEnable;

    public DoNotDisturbSetting() {

    }

    public List<DndDuration> getDurations() {
        // A null list yields a fresh empty list that is not stored, so windows added to it are
        // lost; use setDurations to keep them.
        return durations == null ? new ArrayList<>() : durations;
    }

    public int getHomeVibrate() {
        return homeVibrate;
    }

    public int getLunchModeEnable() {
        return lunchModeEnable;
    }

    public DndMode getMode() {
        return mode;
    }

    public int getRaiseToWake() {
        return raiseToWake;
    }

    public void setDurations(List<DndDuration> durations) {
        this.durations = durations;
    }

    public void setHomeVibrate(int homeVibrate) {
        this.homeVibrate = homeVibrate;
    }

    public void setLunchModeEnable(int lunchModeEnable) {
        this.lunchModeEnable = lunchModeEnable;
    }

    public void setMode(DndMode mode) {
        this.mode = mode;
    }

    public void setRaiseToWake(int raiseToWake) {
        this.raiseToWake = raiseToWake;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.raiseToWake);
        // Writes the enum's ordinal, with -1 standing for null, so reordering the DndMode
        // constants changes how parcels already written decode; today ordinal 2 is TIMING.
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
        dest.writeList(this.durations);
        dest.writeInt(this.homeVibrate);
        dest.writeInt(this.lunchModeEnable);
    }

    public DoNotDisturbSetting(Parcel in) {
        this.raiseToWake = in.readInt();
        int tmpMode = in.readInt();
        // The inverse of the ordinal write above, where -1 restores null.
        this.mode = tmpMode == -1 ? null : DndMode.values()[tmpMode];
        // The list is created before reading, so durations is never null after unparceling, even
        // when the writer held null.
        this.durations = new ArrayList<DndDuration>();
        // DndDuration's class loader is passed so the nested Parcelable class can be found when
        // the parcel is read in another process.
        in.readList(this.durations, DndDuration.class.getClassLoader());
        this.homeVibrate = in.readInt();
        this.lunchModeEnable = in.readInt();
    }

    public static final Creator<DoNotDisturbSetting> CREATOR = new Creator<DoNotDisturbSetting>() {
        @Override
        public DoNotDisturbSetting createFromParcel(Parcel source) {
            return new DoNotDisturbSetting(source);
        }

        @Override
        public DoNotDisturbSetting[] newArray(int size) {
            return new DoNotDisturbSetting[size];
        }
    };

    /**
     * One do-not-disturb window, stored as separate hour and minute ints plus a free-form tag; the
     * class checks neither value ranges nor that the end comes after the start.
     */
    public static class DndDuration implements Parcelable {

        private int startTimeHour;
        private int startTimeMinute;
        private int endTimeHour;
        private int endTimeMinute;
        private String tag;

        public DndDuration() {

        }

        public int getEndTimeHour() {
            return endTimeHour;
        }

        public int getEndTimeMinute() {
            return endTimeMinute;
        }

        public int getStartTimeHour() {
            return startTimeHour;
        }

        public int getStartTimeMinute() {
            return startTimeMinute;
        }

        public String getTag() {
            // A null tag, including one read back from a parcel that was written with null, is
            // reported as an empty string.
            return tag == null ? "" : tag;
        }

        public void setEndTimeHour(int endTimeHour) {
            this.endTimeHour = endTimeHour;
        }

        public void setEndTimeMinute(int endTimeMinute) {
            this.endTimeMinute = endTimeMinute;
        }

        public void setStartTimeHour(int startTimeHour) {
            this.startTimeHour = startTimeHour;
        }

        public void setStartTimeMinute(int startTimeMinute) {
            this.startTimeMinute = startTimeMinute;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor below: four ints, then the tag
            // string.
            dest.writeInt(this.startTimeHour);
            dest.writeInt(this.startTimeMinute);
            dest.writeInt(this.endTimeHour);
            dest.writeInt(this.endTimeMinute);
            dest.writeString(this.tag);
        }

        public DndDuration(Parcel in) {
            this.startTimeHour = in.readInt();
            this.startTimeMinute = in.readInt();
            this.endTimeHour = in.readInt();
            this.endTimeMinute = in.readInt();
            this.tag = in.readString();
        }

        public static final Creator<DndDuration> CREATOR = new Creator<DndDuration>() {
            @Override
            public DndDuration createFromParcel(Parcel source) {
                return new DndDuration(source);
            }

            @Override
            public DndDuration[] newArray(int size) {
                return new DndDuration[size];
            }
        };
    }
}
