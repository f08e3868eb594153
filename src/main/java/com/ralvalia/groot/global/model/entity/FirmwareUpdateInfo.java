/*
 * Holds the result of a firmware update check: three flags (hasNew, isAll, force), a version
 * string, a change log and a list of download items. Gson fills the fields from snake_case JSON
 * keys through the SerializedName annotations. The Parcelable implementation lets the object and
 * its nested UrlItem entries travel between Android components. Getters turn null strings into
 * empty strings and a null list into a new empty list, so those getters never return null. A list
 * returned in that case is not stored, so adding to it changes nothing.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package: com.ralvalia.groot.global.model.entity
 * @Description: Firmware Update Info
 */
public class FirmwareUpdateInfo implements Parcelable {
    @SerializedName("has_new")
    private boolean hasNew;
    @SerializedName("is_all")
    private boolean isAll;
    /**
     * No SerializedName here, so Gson reads this flag from the JSON key "force", which matches the
     * field name.
     */
    private boolean force;
    @SerializedName("new_version")
    private String newVersion;
    @SerializedName("change_log")
    private String changeLog;
    @SerializedName("url_list")
    private List<UrlItem> urlList;


    public String getChangeLog() {
        return changeLog == null ? "" : changeLog;
    }

    public String getNewVersion() {
        return newVersion == null ? "" : newVersion;
    }

    /**
     * When urlList is null the caller gets a new empty list on every call, and nothing is written
     * back; to keep added items, build a list and pass it to setUrlList.
     */
    public List<UrlItem> getUrlList() {
        return urlList == null ? new ArrayList<>() : urlList;
    }

    public boolean isAll() {
        return isAll;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setUrlList(List<UrlItem> urlList) {
        this.urlList = urlList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is three booleans as single bytes (1 or 0), two strings, then the typed
        // list. The Parcel constructor must read in exactly this order, or every later field is
        // read from the wrong bytes.
        dest.writeByte(this.hasNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAll ? (byte) 1 : (byte) 0);
        dest.writeByte(this.force ? (byte) 1 : (byte) 0);
        dest.writeString(this.newVersion);
        dest.writeString(this.changeLog);
        // writeTypedList records a null list as a marker, so createTypedArrayList on the reading
        // side yields null again rather than an empty list.
        dest.writeTypedList(this.urlList);
    }

    public FirmwareUpdateInfo() {
    }

    public FirmwareUpdateInfo(Parcel in) {
        // Any nonzero byte reads back as true, which matches the 1 or 0 written for each flag.
        this.hasNew = in.readByte() != 0;
        this.isAll = in.readByte() != 0;
        this.force = in.readByte() != 0;
        this.newVersion = in.readString();
        this.changeLog = in.readString();
        this.urlList = in.createTypedArrayList(UrlItem.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds the object from a
     * parcel; it must stay public static final.
     */
    public static final Parcelable.Creator<FirmwareUpdateInfo> CREATOR = new Parcelable.Creator<FirmwareUpdateInfo>() {
        @Override
        public FirmwareUpdateInfo createFromParcel(Parcel source) {
            return new FirmwareUpdateInfo(source);
        }

        @Override
        public FirmwareUpdateInfo[] newArray(int size) {
            return new FirmwareUpdateInfo[size];
        }
    };


    /**
     * One downloadable item. With no SerializedName annotations, Gson maps md5, id, url, len,
     * version and localPath by their field names. String getters return "" in place of null.
     */
    public static class UrlItem implements Parcelable {
        private String md5;
        private int id;
        private String url;
        private int len;
        private String version;
        private String localPath;


        public int getId() {
            return id;
        }

        public int getLen() {
            return len;
        }

        public String getLocalPath() {
            return localPath == null ? "" : localPath;
        }

        public String getMd5() {
            return md5 == null ? "" : md5;
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        public String getVersion() {
            return version == null ? "" : version;
        }


        public void setId(int id) {
            this.id = id;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: md5, id, url, len, version, localPath, which is two ints between four
            // strings; the UrlItem(Parcel) constructor reads the same sequence.
            dest.writeString(this.md5);
            dest.writeInt(this.id);
            dest.writeString(this.url);
            dest.writeInt(this.len);
            dest.writeString(this.version);
            dest.writeString(this.localPath);
        }

        public UrlItem() {
        }

        public UrlItem(Parcel in) {
            this.md5 = in.readString();
            this.id = in.readInt();
            this.url = in.readString();
            this.len = in.readInt();
            this.version = in.readString();
            this.localPath = in.readString();
        }

        public static final Parcelable.Creator<UrlItem> CREATOR = new Parcelable.Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel source) {
                return new UrlItem(source);
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };
    }

}
