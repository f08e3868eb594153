/*
 * Alarm model that can be passed between Android components as a Parcelable and cloned. Two alarms
 * can be compared field by field with isEqual, and compareTo sorts them by time of day. The
 * constructor taking a Parcel and writeToParcel must handle fields in the same order. The nullable
 * tag and repeat list are read through getters that return "" or an empty list instead of null.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockInfo implements Parcelable, Cloneable, Comparable<AlarmClockInfo> {
    /**
     * Each repeat option has a fixed int code from 0 to 9. The code is what from() maps back to
     * the enum.
     */
    public enum RepeatType {
        NEVER(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6),
        SUNDAY(7),
        WORKDAY(8),
        EVERYDAY(9);

        private final int value;

        RepeatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches all values linearly. Unknown codes fall back to NEVER instead of failing, so
         * from(10) and from(-1) both give NEVER.
         */
        public static RepeatType from(int value) {
            RepeatType[] values = RepeatType.values();
            for (RepeatType repeatType : values) {
                if (repeatType.getValue() == value) {
                    return repeatType;
                }
            }
            return NEVER;
        }
    }

    private int id;
    private boolean enable;
    private int hour;
    private int minute;
    private String tag;
    /**
     * Starts empty, but setRepeatTypeList can make it null.
     */
    private List<RepeatType> repeatTypeList = new ArrayList<>();
    private int snoozeMode;

    public static final Creator<AlarmClockInfo> CREATOR = new Creator<AlarmClockInfo>() {
        @Override
        public AlarmClockInfo createFromParcel(Parcel in) {
            return new AlarmClockInfo(in);
        }

        @Override
        public AlarmClockInfo[] newArray(int size) {
            return new AlarmClockInfo[size];
        }
    };

    public AlarmClockInfo() {
    }

    public int getHour() {
        return hour;
    }

    public int getId() {
        return id;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * On null this returns a new list each call that is not stored, so items added to it are lost.
     */
    public List<RepeatType> getRepeatTypeList() {
        if (repeatTypeList == null) {
            return new ArrayList<>();
        }
        return repeatTypeList;
    }

    public int getSnoozeMode() {
        return snoozeMode;
    }

    public String getTag() {
        if (tag == null) {
            return "";
        }
        return tag;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Throws if other is null. The repeat lists must match in order, so [MONDAY, FRIDAY] and
     * [FRIDAY, MONDAY] differ. A null list equals an empty one because both sides go through
     * getRepeatTypeList. The tag compares raw fields, so a null tag does not equal "".
     */
    public boolean isEqual(AlarmClockInfo other) {
        if (id != other.id) {
            return false;
        }
        if (enable != other.enable) {
            return false;
        }
        if (hour != other.hour) {
            return false;
        }
        if (minute != other.minute) {
            return false;
        }
        if (!TextUtils.equals(tag, other.tag)) {
            return false;
        }
        List<RepeatType> mine = getRepeatTypeList();
        List<RepeatType> theirs = other.getRepeatTypeList();
        if (mine.size() != theirs.size()) {
            return false;
        }
        for (int i = 0, size = mine.size(); i < size; i++) {
            if (mine.get(i) != theirs.get(i)) {
                return false;
            }
        }
        if (snoozeMode != other.snoozeMode) {
            return false;
        }
        return true;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeatTypeList(List<RepeatType> repeatTypeList) {
        this.repeatTypeList = repeatTypeList;
    }

    public void setSnoozeMode(int snoozeMode) {
        this.snoozeMode = snoozeMode;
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
        dest.writeInt(id);
        dest.writeByte((byte) (enable ? 1 : 0));
        // hour and minute go out boxed with a type tag via writeValue, and the Parcel constructor
        // reads them back with readValue and casts to Integer, so both sides must change together.
        dest.writeValue(hour);
        dest.writeValue(minute);
        dest.writeString(tag);
        // writeList writes each enum entry as a generic value. The Parcel constructor reads it
        // with RepeatType's class loader into a fresh list.
        dest.writeList(repeatTypeList);
        dest.writeInt(snoozeMode);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: id, enable byte, hour, minute,
     * tag, repeat list, snoozeMode.
     */
    public AlarmClockInfo(Parcel in) {
        id = in.readInt();
        enable = in.readByte() != 0;
        hour = (Integer) in.readValue(Integer.class.getClassLoader());
        minute = (Integer) in.readValue(Integer.class.getClassLoader());
        tag = in.readString();
        repeatTypeList = new ArrayList<>();
        in.readList(repeatTypeList, RepeatType.class.getClassLoader());
        snoozeMode = in.readInt();
    }

    @Override
    public AlarmClockInfo clone() throws CloneNotSupportedException {
        return (AlarmClockInfo) super.clone();
    }

    @Override
    public int compareTo(AlarmClockInfo o) {
        if (hour == o.hour) {
            return minute - o.minute;
        }
        return hour - o.hour;
    }
}
