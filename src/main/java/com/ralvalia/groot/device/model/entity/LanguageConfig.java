/*
 * Holds four strings, area, areaCode, name and info, parsed by Gson with area_code mapped to
 * areaCode, and parcels them so the object can be nested inside Res and DialInfo. The Parcel
 * constructor, readFromParcel and writeToParcel all use the order area, areaCode, name, info, so a
 * change to one must be repeated in the others.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LanguageConfig implements Parcelable {

    private String area;
    @SerializedName("area_code")
    private String areaCode;
    private String name;
    private String info;

    public LanguageConfig() {
    }

    public LanguageConfig(Parcel in) {
        area = in.readString();
        areaCode = in.readString();
        name = in.readString();
        info = in.readString();
    }

    public static final Creator<LanguageConfig> CREATOR = new Creator<LanguageConfig>() {
        @Override
        public LanguageConfig createFromParcel(Parcel in) {
            return new LanguageConfig(in);
        }

        @Override
        public LanguageConfig[] newArray(int size) {
            return new LanguageConfig[size];
        }
    };

    /**
     * These getters return null for unset fields and apply no empty-string fallback.
     */
    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.area = source.readString();
        this.areaCode = source.readString();
        this.name = source.readString();
        this.info = source.readString();
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.area);
        dest.writeString(this.areaCode);
        dest.writeString(this.name);
        dest.writeString(this.info);
    }
}
