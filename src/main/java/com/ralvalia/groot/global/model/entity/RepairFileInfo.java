/*
 * Describes a file to download: a code, its download URL, its stored size and the local path where
 * it is saved, passed around as a Parcelable. Each setter returns this so calls can be chained,
 * for example new RepairFileInfo().setUrl(u).setLen(n).
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RepairFileInfo implements Parcelable {

    private int code;

    /**
     * 下载地址
     */
    private String url;

    /**
     * 文件存储的大小
     */
    private int len;

    /**
     * 本地存储的位置
     */
    private String localPath;

    public int getCode() {
        return code;
    }

    public int getLen() {
        return len;
    }

    /**
     * A null path or URL reads back as "", so callers cannot tell an unset value from an empty
     * one.
     */
    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public RepairFileInfo setCode(int code) {
        this.code = code;
        return this;
    }

    public RepairFileInfo setLen(int len) {
        this.len = len;
        return this;
    }

    public RepairFileInfo setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public RepairFileInfo setUrl(String url) {
        this.url = url;
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order code, url, len, localPath must match the Parcel constructor. Null strings are
     * written as null and read back as null, which the getters then report as "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.url);
        dest.writeInt(this.len);
        dest.writeString(this.localPath);
    }

    public RepairFileInfo() {
    }

    public RepairFileInfo(Parcel in) {
        this.code = in.readInt();
        this.url = in.readString();
        this.len = in.readInt();
        this.localPath = in.readString();
    }

    public static final Parcelable.Creator<RepairFileInfo> CREATOR = new Parcelable.Creator<RepairFileInfo>() {
        @Override
        public RepairFileInfo createFromParcel(Parcel source) {
            return new RepairFileInfo(source);
        }

        @Override
        public RepairFileInfo[] newArray(int size) {
            return new RepairFileInfo[size];
        }
    };
}
