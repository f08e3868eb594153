/*
 * Holds a sedentary-reminder setting: an on/off flag with a start and end hour and minute, plus a
 * do-not-disturb flag with its own start and end window. Instances cross Android Parcels as a
 * fixed sequence: a byte flag, four ints, another byte flag, four more ints. writeToParcel, the
 * Parcel constructor and readFromParcel all walk that sequence in the same order, so a new field
 * must go into all three at the same position. clone gives an independent copy because every field
 * is a primitive.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 久坐提醒设置
 */
public class SitAlertSettingInfo implements Parcelable, Cloneable {

    /**
     * Android looks this field up by name when unparcelling; createFromParcel hands the Parcel to
     * the Parcel constructor.
     */
    public static final Creator<SitAlertSettingInfo> CREATOR = new Creator<SitAlertSettingInfo>() {
        @Override
        public SitAlertSettingInfo createFromParcel(Parcel in) {
            return new SitAlertSettingInfo(in);
        }

        @Override
        public SitAlertSettingInfo[] newArray(int size) {
            return new SitAlertSettingInfo[size];
        }
    };
    /**
     * 久坐提醒开关
     */
    private boolean enable;
    /**
     * -1 marks a reminder-window hour or minute that was never set; the no-argument constructor
     * keeps these values.
     */
    private int startTimeHour = -1;
    private int startTimeMinute = -1;
    private int endTimeHour = -1;
    private int endTimeMinute = -1;

    /**
     * 久坐提醒免打扰开关
     */
    private boolean forbidEnable;
    /**
     * The do-not-disturb window uses the same -1 marker for unset values.
     */
    private int forbidStartTimeHour = -1;
    private int forbidStartTimeMinute = -1;
    private int forbidEndTimeHour = -1;
    private int forbidEndTimeMinute = -1;

    public SitAlertSettingInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a flag byte counts as true when
     * it is any nonzero value.
     */
    public SitAlertSettingInfo(Parcel in) {
        enable = in.readByte() != 0;
        startTimeHour = in.readInt();
        startTimeMinute = in.readInt();
        endTimeHour = in.readInt();
        endTimeMinute = in.readInt();
        forbidEnable = in.readByte() != 0;
        forbidStartTimeHour = in.readInt();
        forbidStartTimeMinute = in.readInt();
        forbidEndTimeHour = in.readInt();
        forbidEndTimeMinute = in.readInt();
    }

    public int getEndTimeHour() {
        return endTimeHour;
    }

    public int getEndTimeMinute() {
        return endTimeMinute;
    }

    public int getForbidEndTimeHour() {
        return forbidEndTimeHour;
    }

    public int getForbidEndTimeMinute() {
        return forbidEndTimeMinute;
    }

    public int getForbidStartTimeHour() {
        return forbidStartTimeHour;
    }

    public int getForbidStartTimeMinute() {
        return forbidStartTimeMinute;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isForbidEnable() {
        return forbidEnable;
    }

    /**
     * True unless all four reminder-window values are exactly 0; for example 0:00 to 0:00 gives
     * false, while a fresh instance with -1 defaults gives true. The enable flag and the
     * do-not-disturb fields are not consulted.
     */
    public boolean isOpen() {
        return startTimeHour != 0 || startTimeMinute != 0 || endTimeHour != 0 || endTimeMinute != 0;
    }

    /**
     * Same sequence as the Parcel constructor, but it overwrites this existing instance in place.
     */
    public void readFromParcel(Parcel in) {
        enable = in.readByte() != 0;
        startTimeHour = in.readInt();
        startTimeMinute = in.readInt();
        endTimeHour = in.readInt();
        endTimeMinute = in.readInt();
        forbidEnable = in.readByte() != 0;
        forbidStartTimeHour = in.readInt();
        forbidStartTimeMinute = in.readInt();
        forbidEndTimeHour = in.readInt();
        forbidEndTimeMinute = in.readInt();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEndTimeHour(int endTimeHour) {
        this.endTimeHour = endTimeHour;
    }

    public void setEndTimeMinute(int endTimeMinute) {
        this.endTimeMinute = endTimeMinute;
    }

    public void setForbidEnable(boolean forbidEnable) {
        this.forbidEnable = forbidEnable;
    }

    public void setForbidEndTimeHour(int forbidEndTimeHour) {
        this.forbidEndTimeHour = forbidEndTimeHour;
    }

    public void setForbidEndTimeMinute(int forbidEndTimeMinute) {
        this.forbidEndTimeMinute = forbidEndTimeMinute;
    }

    public void setForbidStartTimeHour(int forbidStartTimeHour) {
        this.forbidStartTimeHour = forbidStartTimeHour;
    }

    public void setForbidStartTimeMinute(int forbidStartTimeMinute) {
        this.forbidStartTimeMinute = forbidStartTimeMinute;
    }

    public void setStartTimeHour(int startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as a single byte of 1 or 0, which the readers turn back with a nonzero
        // test.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(startTimeHour);
        dest.writeInt(startTimeMinute);
        dest.writeInt(endTimeHour);
        dest.writeInt(endTimeMinute);
        dest.writeByte((byte) (forbidEnable ? 1 : 0));
        dest.writeInt(forbidStartTimeHour);
        dest.writeInt(forbidStartTimeMinute);
        dest.writeInt(forbidEndTimeHour);
        dest.writeInt(forbidEndTimeMinute);
    }

    /**
     * Object.clone copies all ten primitive fields, so changes to the copy never reach the
     * original. Since the class implements Cloneable, Object.clone does not throw here and the
     * catch branch is not reached.
     */
    @Override
    public SitAlertSettingInfo clone() {
        try {
            return (SitAlertSettingInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    /**
     * 0 declares that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
