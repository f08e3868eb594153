/*
 * Holds one selectable repeat option for an alarm clock: a display title, a checked flag, a list
 * position and the AlarmClockInfo.RepeatType it stands for. Setters return this so they can be
 * chained. The parcel constructor must read fields in exactly the order writeToParcel writes them:
 * title, checked, repeat type, position.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvalia.groot.global.device.model.AlarmClockInfo;

public class AlarmClockRepeat implements Parcelable {
    private int position;

    private boolean checked;

    private String title;

    private AlarmClockInfo.RepeatType repeatType;

    public AlarmClockRepeat() {
    }

    public int getPosition() {
        return position;
    }

    public AlarmClockInfo.RepeatType getRepeatType() {
        return repeatType;
    }

    public String getTitle() {
        // Never returns null, so a missing title shows as an empty string.
        return title == null ? "" : title;
    }

    public boolean isChecked() {
        return checked;
    }

    public AlarmClockRepeat setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public AlarmClockRepeat setPosition(int position) {
        this.position = position;
        return this;
    }

    public AlarmClockRepeat setRepeatType(AlarmClockInfo.RepeatType repeatType) {
        this.repeatType = repeatType;
        return this;
    }

    public AlarmClockRepeat setTitle(String title) {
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
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        // A null repeat type is written as -1 and any other as its ordinal, so reordering the
        // RepeatType constants changes what a parcel decodes to.
        dest.writeInt(this.repeatType == null ? -1 : this.repeatType.ordinal());
        dest.writeInt(this.position);
    }

    public AlarmClockRepeat(Parcel in) {
        this.title = in.readString();
        this.checked = in.readByte() != 0;
        int tmpRepeatType = in.readInt();
        // Reverses the ordinal encoding: -1 gives back null, and any other value indexes values(),
        // so 0 yields the first constant.
        this.repeatType = tmpRepeatType == -1 ? null : AlarmClockInfo.RepeatType.values()[tmpRepeatType];
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<AlarmClockRepeat> CREATOR = new Parcelable.Creator<AlarmClockRepeat>() {
        @Override
        public AlarmClockRepeat createFromParcel(Parcel source) {
            return new AlarmClockRepeat(source);
        }

        @Override
        public AlarmClockRepeat[] newArray(int size) {
            return new AlarmClockRepeat[size];
        }
    };
}
