/*
 * Describes an available app update, parsed from JSON with snake_case names and passed between
 * components as a Parcelable. String getters return "" instead of null. Setters return this so
 * they can be chained. Fields cross a Parcel in a fixed order that the Parcel constructor must
 * mirror.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppUpdateInfo implements Parcelable {
    /**
     * Maps the JSON key has_new, which isHasNew reports.
     */
    @SerializedName("has_new")
    private boolean hasNew;
    private boolean force;
    @SerializedName("new_version_code")
    private int newVersionCode;
    @SerializedName("new_version_name")
    private String newVersionName;
    @SerializedName("change_log")
    private String changeLog;
    @SerializedName("download_url")
    private String downloadUrl;
    private int length;

    public AppUpdateInfo() {
    }

    /**
     * Reads in writeToParcel order: the two booleans as bytes, version code, version name, change
     * log, download URL, then length. Changing one side without the other shifts every later
     * field.
     */
    public AppUpdateInfo(Parcel in) {
        this.hasNew = in.readByte() != 0;
        this.force = in.readByte() != 0;
        this.newVersionCode = in.readInt();
        this.newVersionName = in.readString();
        this.changeLog = in.readString();
        this.downloadUrl = in.readString();
        this.length = in.readInt();
    }

    public String getChangeLog() {
        return changeLog == null ? "" : changeLog;
    }

    public String getDownloadUrl() {
        return downloadUrl == null ? "" : downloadUrl;
    }

    public int getLength() {
        return length;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName == null ? "" : newVersionName;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    /**
     * Returns this, so calls chain, for example new
     * AppUpdateInfo().setHasNew(true).setNewVersionCode(42).
     */
    public AppUpdateInfo setChangeLog(String changeLog) {
        this.changeLog = changeLog;
        return this;
    }

    public AppUpdateInfo setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public AppUpdateInfo setForce(boolean force) {
        this.force = force;
        return this;
    }

    public AppUpdateInfo setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
        return this;
    }

    public AppUpdateInfo setLength(int length) {
        this.length = length;
        return this;
    }

    public AppUpdateInfo setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
        return this;
    }

    public AppUpdateInfo setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 bytes, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.hasNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.force ? (byte) 1 : (byte) 0);
        dest.writeInt(this.newVersionCode);
        dest.writeString(this.newVersionName);
        dest.writeString(this.changeLog);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.length);
    }

    /**
     * Both factory methods delegate to the Parcel constructor.
     */
    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel source) {
            return new AppUpdateInfo(source);
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };
}
