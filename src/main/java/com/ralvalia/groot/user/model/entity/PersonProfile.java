/*
 * Wraps a user profile as received from JSON, where birth date, height and weight each arrive as a
 * JSON-encoded string. The Profile getters for those three parse the stored string through the
 * project's GSON helper on every call. Setters store raw strings, so the object keeps text and
 * hands out parsed views. Gender stays a plain string, and the Gender enum converts it when
 * needed.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;
import com.ralvalia.groot.lib.component.json.GSON;

public class PersonProfile {
    /**
     * Holds one Profile object, not a collection.
     */
    private Profile list;

    public Profile getList() {
        return list;
    }

    public void setList(Profile list) {
        this.list = list;
    }

    public static class Profile{

        /**
         * Kept as a JSON string that getBirthday parses into Birthday, so setBirthday must be
         * given JSON text, not a plain date.
         */
        @SerializedName("profile_birth")
        private String birthday;
        @SerializedName("profile_gender")
        private String gender;
        @SerializedName("profile_height")
        private String height;
        @SerializedName("profile_weight")
        private String weight;

        /**
         * Parses on each call; changes to the returned object are not written back to the stored
         * string.
         */
        public Birthday getBirthday() {
            return GSON.fromJson(birthday, Birthday.class);
        }

        public String getGender() {
            return gender == null ? "" : gender;
        }

        public Height getHeight() {
            return GSON.fromJson(height, Height.class);
        }

        public Weight getWeight() {
            return GSON.fromJson(weight, Weight.class);
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public static class Birthday{
            private int day;
            private int month;
            private int year;

            public int getDay() {
                return day;
            }

            public int getMonth() {
                return month;
            }

            public int getYear() {
                return year;
            }

            public void setDay(int day) {
                this.day = day;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public void setYear(int year) {
                this.year = year;
            }
        }

        /**
         * A numeric value plus a unit label. getUnit returns "" for a null unit, and val stays 0
         * if the JSON lacks it.
         */
        public static class Height{
            private String unit;
            private float val;

            public String getUnit() {
                return unit == null ? "" : unit;
            }

            public float getVal() {
                return val;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setVal(float val) {
                this.val = val;
            }
        }

        public static class Weight{
            private String unit;
            private float val;

            public String getUnit() {
                return unit == null ? "" : unit;
            }

            public float getVal() {
                return val;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setVal(float val) {
                this.val = val;
            }
        }

        @SuppressWarnings("unused")
        public enum Gender{

            FEMALE("female"),
            MALE("male"),
            UNKNOWN("unknown");

            private String mVal;

            Gender(String s) {
                mVal  = s;
            }

            /**
             * Compares case-sensitively against each constant's value and falls back to UNKNOWN on
             * no match or null. For example, from("Male") returns UNKNOWN while from("male")
             * returns MALE.
             */
            public static Gender from(String val){
                for (Gender gender : values()){
                    if (gender.getVal().equals(val)) return gender;
                }

                return UNKNOWN;
            }

            public String getVal() {
                return mVal;
            }
        }
    }
}
