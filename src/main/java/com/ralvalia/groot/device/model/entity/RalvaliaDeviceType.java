/*
 * Describes one device category for a multi-item list adapter: getItemType returns type, so the
 * adapter picks a layout from it. The category has a name, an image int, a type, a scan-code flag,
 * and its device models. Those models are Device entries stored in a SparseArray keyed by pid.
 * Both levels are Parcelable. The outer write order is name, image, type, device array, flag, and
 * readFromParcel and the Parcel constructor read back in that same order.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RalvaliaDeviceType implements MultiItemEntity, Parcelable {

    /**
     * Values stored in type and returned by getItemType, numbered 1 to 5.
     */
    public static final int TYPE_HEY = 1;
    public static final int TYPE_1S = 2;
    public static final int TYPE_2 = 3;
    public static final int TYPE_WATCH = 4;
    public static final int TYPE_WATCH_MOYANG = 5;

    private String name;
    private int image;

    private int type;
    /**
     * Keyed by each Device's pid. The no-arg constructor creates it; Parcel reads replace it.
     */
    private SparseArray<Device> deviceSparseArray;
    private boolean supportScanCode;


    public RalvaliaDeviceType() {
        deviceSparseArray = new SparseArray<>();
    }

    public void addDevice(Device device) {
        // put overwrites an earlier device with the same pid, so each pid holds at most one
        // Device.
        deviceSparseArray.put(device.getPid(), device);
    }

    public SparseArray<Device> getDeviceSparseArray() {
        // Returns a new empty array, not stored, when the field is null.
        return deviceSparseArray == null ? new SparseArray<>() : deviceSparseArray;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getType() { return type; }

    public boolean isSupportScanCode() {
        return supportScanCode;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportScanCode(boolean supportScanCode) {
        this.supportScanCode = supportScanCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * One device model within a category: a pid, a display name, and start and end MAC strings. It
     * is parcelled in the order pid, name, startMac, endMac. String getters return "" for null.
     */
    public static class Device implements Parcelable {

        private int pid;
        private String deviceName;
        private String startMac;
        private String endMac;

        public Device() {
        }

        public String getDeviceName() {
            return deviceName == null ? "" : deviceName;
        }

        public String getEndMac() {
            return endMac == null ? "" : endMac;
        }

        public int getPid() { return pid; }

        public String getStartMac() {
            return startMac == null ? "" : startMac;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setEndMac(String endMac) {
            this.endMac = endMac;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setStartMac(String startMac) {
            this.startMac = startMac;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must match the read order in Device(Parcel).
            dest.writeInt(this.pid);
            dest.writeString(this.deviceName);
            dest.writeString(this.startMac);
            dest.writeString(this.endMac);
        }

        public Device(Parcel in) {
            this.pid = in.readInt();
            this.deviceName = in.readString();
            this.startMac = in.readString();
            this.endMac = in.readString();
        }

        public static final Creator<Device> CREATOR = new Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel source) {
                return new Device(source);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.image);
        dest.writeInt(this.type);
        // writeSparseArray writes each key and each Device value; the Devices are written as
        // Parcelables.
        dest.writeSparseArray(this.deviceSparseArray);
        dest.writeByte(this.supportScanCode ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel and duplicates the Parcel
     * constructor, so all three must change together.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.image = source.readInt();
        this.type = source.readInt();
        // Device's class loader is passed so the Parcelable elements can be rebuilt.
        this.deviceSparseArray = source.readSparseArray(Device.class.getClassLoader());
        this.supportScanCode = source.readByte() != 0;
    }

    public RalvaliaDeviceType(Parcel in) {
        this.name = in.readString();
        this.image = in.readInt();
        this.type = in.readInt();
        this.deviceSparseArray = in.readSparseArray(Device.class.getClassLoader());
        this.supportScanCode = in.readByte() != 0;
    }

    public static final Creator<RalvaliaDeviceType> CREATOR = new Creator<RalvaliaDeviceType>() {
        @Override
        public RalvaliaDeviceType createFromParcel(Parcel source) {
            return new RalvaliaDeviceType(source);
        }

        @Override
        public RalvaliaDeviceType[] newArray(int size) {
            return new RalvaliaDeviceType[size];
        }
    };
}
