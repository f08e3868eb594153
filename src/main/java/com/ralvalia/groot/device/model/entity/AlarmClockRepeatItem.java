/*
 * Describes an alarm repeat preset: a title, a list position and the RepeatType values it covers,
 * with public codes 0 to 3 for the never, every-day, workday and custom choices. Setters return
 * this for chaining. The parcel form is title, position, then the list, and the constructor reads
 * it back in that order.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvalia.groot.global.device.model.AlarmClockInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockRepeatItem implements Parcelable {
    public static final int NEVER = 0;
    public static final int EVERYDAY = 1;
    public static final int WORKDAY = 2;
    public static final int CUSTOM = 3;

    private String title;

    private int position;

    private List<AlarmClockInfo.RepeatType> repeatTypeList;

    public AlarmClockRepeatItem() {
    }

    public int getPosition() {
        return position;
    }

    public List<AlarmClockInfo.RepeatType> getRepeatTypeList() {
        // A missing list yields a fresh empty ArrayList on each call, so adding to that result
        // stores nothing; use setRepeatTypeList to keep a list.
        return repeatTypeList == null ? new ArrayList<>() : repeatTypeList;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public AlarmClockRepeatItem setPosition(int position) {
        this.position = position;
        return this;
    }

    public AlarmClockRepeatItem setRepeatTypeList(List<AlarmClockInfo.RepeatType> repeatTypeList) {
        this.repeatTypeList = repeatTypeList;
        return this;
    }

    public AlarmClockRepeatItem setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeList(this.repeatTypeList);
    }

    /**
     * The list is always a new ArrayList filled by readList, so a decoded item never holds a null
     * list.
     */
    public AlarmClockRepeatItem(Parcel in) {
        this.title = in.readString();
        this.position = in.readInt();
        this.repeatTypeList = new ArrayList<>();
        in.readList(this.repeatTypeList, AlarmClockInfo.RepeatType.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlarmClockRepeatItem> CREATOR = new Parcelable.Creator<AlarmClockRepeatItem>() {
        @Override
        public AlarmClockRepeatItem createFromParcel(Parcel source) {
            return new AlarmClockRepeatItem(source);
        }

        @Override
        public AlarmClockRepeatItem[] newArray(int size) {
            return new AlarmClockRepeatItem[size];
        }
    };
}
