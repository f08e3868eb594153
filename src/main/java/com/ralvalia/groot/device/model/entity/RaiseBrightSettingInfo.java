/*
 * Holds an on/off flag and a start and end time, each stored as an hour and a minute, where -1
 * marks a part that is not set. isAllDay and isClose read these five fields. Copies come from
 * clone, a shallow field copy, or deepClone, a Java serialization round trip. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RaiseBrightSettingInfo implements Parcelable, Cloneable, Serializable {

    private boolean isOpen = false;
    /**
     * -1 means not set; any time field left at -1 makes isClose report true.
     */
    private int startTimeHour = -1;
    private int startTimeMinute = -1;
    private int endTimeHour = -1;
    private int endTimeMinute = -1;

    public boolean getIsOpen() {
        return isOpen;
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

    public void setIsOpen(boolean open) {
        isOpen = open;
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

    /**
     * All day means open with a start of 0:00 and an end of 24:00, with the end hour written as 24
     * rather than 0. Open with 0, 0, 24, 0 gives true; 0, 0, 23, 59 gives false.
     */
    public boolean isAllDay() {
        return isOpen
                && startTimeHour == 0
                && startTimeMinute == 0
                && endTimeHour == 24
                && endTimeMinute == 0;
    }

    /**
     * True when the flag is off or any of the four time parts is still -1. For example, open with
     * startTimeHour -1 counts as closed. This is not the inverse of isAllDay: open from 8:00 to
     * 20:00 is neither closed nor all day.
     */
    public boolean isClose() {
        return !isOpen || startTimeHour == -1 || startTimeMinute == -1 || endTimeHour == -1 || endTimeMinute == -1;
    }

    /**
     * All fields are primitives, so a shallow copy is fully independent. Because the class
     * implements Cloneable, super.clone does not throw here.
     */
    @Override
    public RaiseBrightSettingInfo clone() {
        try {
            return (RaiseBrightSettingInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Writes this object to an in-memory byte stream and reads it back, giving a separate copy. It
     * propagates IOException and ClassNotFoundException to the caller.
     */
    public RaiseBrightSettingInfo deepClone() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (RaiseBrightSettingInfo) ois.readObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is flag, start hour, start minute, end hour, end minute, matching the Parcel
        // constructor.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.startTimeHour);
        dest.writeInt(this.startTimeMinute);
        dest.writeInt(this.endTimeHour);
        dest.writeInt(this.endTimeMinute);
    }

    public RaiseBrightSettingInfo() {
    }

    public RaiseBrightSettingInfo(Parcel in) {
        this.isOpen = in.readByte() != 0;
        this.startTimeHour = in.readInt();
        this.startTimeMinute = in.readInt();
        this.endTimeHour = in.readInt();
        this.endTimeMinute = in.readInt();
    }

    public static final Parcelable.Creator<RaiseBrightSettingInfo> CREATOR = new Parcelable.Creator<RaiseBrightSettingInfo>() {
        @Override
        public RaiseBrightSettingInfo createFromParcel(Parcel source) {
            return new RaiseBrightSettingInfo(source);
        }

        @Override
        public RaiseBrightSettingInfo[] newArray(int size) {
            return new RaiseBrightSettingInfo[size];
        }
    };
}
