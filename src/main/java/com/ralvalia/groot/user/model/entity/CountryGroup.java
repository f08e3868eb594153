/*
 * Gson holder for a grouped country list: the current country plus named groups, each holding
 * Country entries with a code, phone code, name and flag icon. Only the top-level group list is
 * guarded against a missing key.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryGroup {

    @SerializedName("current_country")
    private Country currentCountry;
    /**
     * Has no annotation, so the JSON key is the field name groups.
     */
    private List<Groups> groups;

    public Country getCurrentCountry() {
        return currentCountry;
    }

    /**
     * When groups is null this returns a new empty list on each call, so items added to it are not
     * kept; use setGroups to store a list.
     */
    public List<Groups> getGroups() {
        return groups == null ? new ArrayList<>() : groups;
    }

    public void setCurrentCountry(Country currentCountry) {
        this.currentCountry = currentCountry;

    }

    public void setGroups(List<Groups> groups) {
        this.groups = groups;
    }


    public static class Groups {
        @SerializedName("group_name")
        private String groupName;
        private List<Country> countrys;

        /**
         * Has no null guard, unlike getGroups, so a group without a countrys key yields null.
         */
        public List<Country> getCountrys() {
            return countrys;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setCountrys(List<Country> countrys) {
            this.countrys = countrys;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /**
     * Country shape used both for current_country and inside each group; its name key is
     * country_name.
     */
    public static class Country {
        @SerializedName("country_code")
        private String countryCode;
        @SerializedName("country_phone_code")
        private String countryPhoneCode;
        @SerializedName("country_name")
        private String countryName;
        @SerializedName("country_national_flag_icon")
        private String countryNationalFlagIcon;

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCountryNationalFlagIcon() {
            return countryNationalFlagIcon;
        }

        public String getCountryPhoneCode() {
            return countryPhoneCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public void setCountryNationalFlagIcon(String countryNationalFlagIcon) {
            this.countryNationalFlagIcon = countryNationalFlagIcon;
        }

        public void setCountryPhoneCode(String countryPhoneCode) {
            this.countryPhoneCode = countryPhoneCode;
        }
    }

}
