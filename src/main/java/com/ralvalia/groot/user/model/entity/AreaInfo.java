/*
 * Gson data holder for one area and its countries. The annotated names map JSON keys such as
 * area_name onto fields, while countrys and name use their own field names as keys. Each Countrys
 * entry carries its own area_id, a phone code and a flag icon.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaInfo {
    @SerializedName("area_name")
    private String areaName;
    @SerializedName("area_id")
    private int areaId;
    private List<Countrys> countrys;

    /**
     * Autoboxes the primitive field, so this never returns null; an absent area_id parses to 0.
     */
    public Integer getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<Countrys> getCountrys() {
        return countrys;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCountrys(List<Countrys> countrys) {
        this.countrys = countrys;
    }

    /**
     * One country entry of the list; its area_id is a field of the entry itself, stored as a
     * primitive int like the outer one.
     */
    public static class Countrys {
        @SerializedName("country_code")
        private String countryCode;
        @SerializedName("country_phone_code")
        private String countryPhoneCode;
        @SerializedName("area_id")
        private int areaId;
        @SerializedName("country_national_flag_icon")
        private String countryNationalFlagIcon;
        private String name;

        public Integer getAreaId() {
            return areaId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryNationalFlagIcon() {
            return countryNationalFlagIcon;
        }

        public String getCountryPhoneCode() {
            return countryPhoneCode;
        }

        public String getName() {
            return name;
        }

        public void setAreaId(Integer areaId) {
            this.areaId = areaId;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setCountryNationalFlagIcon(String countryNationalFlagIcon) {
            this.countryNationalFlagIcon = countryNationalFlagIcon;
        }

        public void setCountryPhoneCode(String countryPhoneCode) {
            this.countryPhoneCode = countryPhoneCode;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
