/*
 * Holds a list of city entries that Gson reads from JSON through the SerializedName keys, and that
 * Android passes between components as a Parcelable. The outer object parcels its list with
 * writeList and rebuilds it into a fresh ArrayList. Each CityInfo writes and reads its three
 * strings in one fixed order. No getter returns null: a missing list comes back as an empty list
 * and a missing string as an empty string.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TransitCityList implements Parcelable {

    @SerializedName("city_list")
    private List<CityInfo> cityList;

    public TransitCityList() {
    }

    /**
     * When no list was set, this returns a new empty list, so items added to it are not stored;
     * use setCityList to keep them.
     */
    public List<CityInfo> getCityList() {
        return cityList == null ? new ArrayList<>() : cityList;
    }

    public void setCityList(List<CityInfo> cityList) {
        this.cityList = cityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Element order is kept, so the rebuilt list matches this one index for index.
        dest.writeList(cityList);
    }

    public TransitCityList(Parcel in) {
        // The list is created first because readList appends into an existing list. The CityInfo
        // class loader lets the parcel recreate CityInfo elements.
        cityList = new ArrayList<>();
        in.readList(cityList, CityInfo.class.getClassLoader());
    }

    public static final Creator<TransitCityList> CREATOR = new Creator<TransitCityList>() {
        @Override
        public TransitCityList createFromParcel(Parcel in) {
            return new TransitCityList(in);
        }

        @Override
        public TransitCityList[] newArray(int size) {
            return new TransitCityList[size];
        }
    };

    public static class CityInfo implements Parcelable {

        @SerializedName("city_name")
        private String cityName;
        @SerializedName("city_id")
        private String cityId;
        @SerializedName("nfc_setting")
        private String nfcSetting;

        public CityInfo() {
        }

        public String getCityId() {
            return cityId == null ? "" : cityId;
        }

        public String getCityName() {
            return cityName == null ? "" : cityName;
        }

        public String getNfcSetting() {
            return nfcSetting == null ? "" : nfcSetting;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setNfcSetting(String nfcSetting) {
            this.nfcSetting = nfcSetting;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is id, name, NFC setting. The Parcel constructor must read in this
            // same order or the fields come back swapped.
            dest.writeString(cityId);
            dest.writeString(cityName);
            dest.writeString(nfcSetting);
        }

        public CityInfo(Parcel in) {
            cityId = in.readString();
            cityName = in.readString();
            nfcSetting = in.readString();
        }

        public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
            @Override
            public CityInfo createFromParcel(Parcel in) {
                return new CityInfo(in);
            }

            @Override
            public CityInfo[] newArray(int size) {
                return new CityInfo[size];
            }
        };
    }
}
