/*
 * Holds one weather city, read from JSON by Gson through the snake_case keys and passed between
 * Android components as a Parcelable. Getters turn a null field into an empty string, so callers
 * never get null, while setters store whatever they are given. writeToParcel and the Parcel
 * constructor move the five strings in one fixed order, and CREATOR calls that constructor to
 * rebuild instances.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @function 天气城市信息
 */
public class WeatherCityInfo implements Parcelable {
    //城市id
    @SerializedName("city_id")
    private String cityId;
    //城市名称
    @SerializedName("city_name")
    private String cityName;

    /**
     * Has no SerializedName, so Gson matches the JSON key "parent" by the field name.
     */
    private String parent;
    @SerializedName("c_pinyin")
    private String cPingyin;
    @SerializedName("p_pinyin")
    private String pPingyin;

    public WeatherCityInfo() {
    }

    public String getCityId() {
        return null == cityId ? "" : cityId;
    }

    public String getCityName() {
        return null == cityName ? "" : cityName;
    }

    public String getParent() {
        return null == parent ? "" : parent;
    }

    public String getcPingyin() {
        return null == cPingyin ? "" : cPingyin;
    }

    public String getpPingyin() {
        return null == pPingyin ? "" : pPingyin;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Unlike the other setters, the two pinyin setters return this so that calls can be chained.
     */
    public WeatherCityInfo setcPingyin(String cPingyin) {
        this.cPingyin = cPingyin;
        return this;
    }

    public WeatherCityInfo setpPingyin(String pPingyin) {
        this.pPingyin = pPingyin;
        return this;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest
     *         The Parcel in which the object should be written.
     * @param flags
     *         Additional flags about how the object should be written.
     *         May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor, or values land in the
        // wrong fields. For example, swapping the first two lines here would put the name into
        // cityId on the receiving side. Null strings survive the trip as null, and the getters
        // then return them as empty strings.
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(parent);
        dest.writeString(cPingyin);
        dest.writeString(pPingyin);
    }

    public WeatherCityInfo(Parcel in) {
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.parent = in.readString();
        this.cPingyin = in.readString();
        this.pPingyin = in.readString();
    }

    public static final Parcelable.Creator<WeatherCityInfo> CREATOR = new Parcelable.Creator<WeatherCityInfo>() {
        public WeatherCityInfo createFromParcel(Parcel source) {
            return new WeatherCityInfo(source);
        }

        public WeatherCityInfo[] newArray(int size) {
            return new WeatherCityInfo[size];
        }
    };
}
