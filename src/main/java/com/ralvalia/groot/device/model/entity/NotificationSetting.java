/*
 * Holds a notification on/off flag and a map of string pairs, and carries both across Android
 * Parcels. writeToParcel writes the flag as one byte, then the entry count, then each key followed
 * by its value. The Parcel constructor reads the same sequence back, so the two methods must
 * change together. getList never returns null.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotificationSetting implements Parcelable {

    private Map<String, String> list;
    private boolean notificationEnable;

    public Map<String, String> getList() {
        // When no map is set, this returns a fresh empty HashMap that is not stored, so entries
        // put into it are lost; callers must use setList to keep entries.
        return list == null ? new HashMap<>() : list;
    }

    public boolean isNotificationEnable() {
        return notificationEnable;
    }

    public void setList(Map<String, String> list) {
        this.list = list;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(notificationEnable ? (byte) 1 : (byte) 0);
        // The count goes first so the reader knows how many pairs follow; for example, two entries
        // write 2, k1, v1, k2, v2.
        dest.writeInt(getList().size());
        for (Map.Entry<String, String> entry : getList().entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public NotificationSetting() {
    }

    public NotificationSetting(Parcel in) {
        this.notificationEnable = in.readByte() != 0;
        int mapSize = in.readInt();
        // The map is presized to the count read from the Parcel.
        this.list = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.list.put(key, value);
        }
    }

    /**
     * The Parcelable framework finds this static CREATOR by name to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<NotificationSetting> CREATOR = new Parcelable.Creator<NotificationSetting>() {
        @Override
        public NotificationSetting createFromParcel(Parcel source) {
            return new NotificationSetting(source);
        }

        @Override
        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };
}
