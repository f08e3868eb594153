/*
 * Carries one user profile, wrapped in the list field, through JSON and Android parcels. Profile
 * keeps birth, gender, height and weight as the raw strings received under the profile_ keys.
 * Birthday, height and weight are themselves JSON text, which their getters parse into Birthday,
 * Height and Weight objects on every call. Parcelling writes only the raw strings, so the nested
 * JSON travels unchanged and is parsed again on the receiving side.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralvalia.groot.lib.component.json.GSON;

public class PersonProfile implements Parcelable {
    private Profile list;

    public Profile getList() {
        return list;
    }

    /**
     * Reads the nested Profile with Profile's class loader so the parcel can find Profile.CREATOR;
     * the result is null if a null profile was written.
     */
    public void readFromParcel(Parcel in) {
        list = in.readParcelable(Profile.class.getClassLoader());
    }

    public void setList(Profile list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.list, flags);
    }

    public PersonProfile() {
    }

    public PersonProfile(Parcel in) {
        this.list = in.readParcelable(Profile.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonProfile> CREATOR = new Creator<PersonProfile>() {
        @Override
        public PersonProfile createFromParcel(Parcel source) {
            return new PersonProfile(source);
        }

        @Override
        public PersonProfile[] newArray(int size) {
            return new PersonProfile[size];
        }
    };

    /**
     * Gson fills these fields from the profile_ names; the setters for birthday, height and weight
     * take JSON text, not plain values.
     */
    public static class Profile implements Parcelable {

        @SerializedName("profile_birth")
        private String birthday;

        @SerializedName("profile_gender")
        private String gender;

        @SerializedName("profile_height")
        private String height;

        @SerializedName("profile_weight")
        private String weight;

        /**
         * Gender values as plain strings; MALE and FEMALE are also the values of the matching
         * Gender constants.
         */
        public static final String MALE = "male";
        public static final String FEMALE = "female";
        public static final String UNKNOWN = "other";

        public enum Gender {
            // 女
            FEMALE(Profile.FEMALE),
            // 男
            MALE(Profile.MALE),
            // 未知
            UNKNOWN("unknown");

            private String mVal;

            Gender(String val) {
                this.mVal = val;
            }

            public String getVal() {
                return mVal;
            }

            /**
             * Compares the given string, case-sensitively, with each constant's value in
             * declaration order and returns the first match. Anything else, including null, gives
             * UNKNOWN, so from("male") is MALE while from("Male") is UNKNOWN.
             */
            public static Gender from(String gender) {
                Gender[] values = Gender.values();
                for (Gender g : values) {
                    if (g.getVal().equals(gender)) {
                        return g;
                    }
                }

                return UNKNOWN;
            }
        }

        /**
         * Parses the stored birthday string as JSON on each call, so every call returns a new
         * object and changing it does not alter this profile. To change the stored value, pass new
         * JSON text to setBirthday; height and weight work the same way.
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

        public Profile() {
        }

        /**
         * Reads the four strings in the order writeToParcel writes them: birthday, gender, height,
         * weight.
         */
        public void readFromParcel(Parcel in) {
            birthday = in.readString();
            gender = in.readString();
            height = in.readString();
            weight = in.readString();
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(birthday);
            dest.writeString(gender);
            dest.writeString(height);
            dest.writeString(weight);
        }

        /**
         * Uses the same read order as readFromParcel; keep both in step with writeToParcel.
         */
        public Profile(Parcel in) {
            birthday = in.readString();
            gender = in.readString();
            height = in.readString();
            weight = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Profile> CREATOR = new Creator<Profile>() {
            @Override
            public Profile createFromParcel(Parcel source) {
                return new Profile(source);
            }

            @Override
            public Profile[] newArray(int size) {
                return new Profile[size];
            }
        };

        /**
         * Parsed form of the birthday JSON, with year, month and day as ints parcelled in that
         * order; month and day are not range-checked.
         */
        public static class Birthday implements Parcelable {
            private int year;
            private int month;
            private int day;

            public int getDay() {
                return day;
            }

            public int getMonth() {
                return month;
            }

            public int getYear() {
                return year;
            }

            public void readFromParcel(Parcel in) {
                year = in.readInt();
                month = in.readInt();
                day = in.readInt();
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

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(year);
                dest.writeInt(month);
                dest.writeInt(day);
            }

            public Birthday() {
            }

            public Birthday(Parcel in) {
                year = in.readInt();
                month = in.readInt();
                day = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Birthday> CREATOR = new Creator<Birthday>() {
                @Override
                public Birthday createFromParcel(Parcel source) {
                    return new Birthday(source);
                }

                @Override
                public Birthday[] newArray(int size) {
                    return new Birthday[size];
                }
            };
        }

        /**
         * Parsed form of the weight JSON: a float value and a unit string, for which KG and LB are
         * defined. Unlike Height and Birthday it does not implement Parcelable, so it travels
         * inside Profile only as text.
         */
        public static class Weight {
            private float val;
            private String unit;
            /**
             * 公斤
             */
            public static final String KG = "kg";
            /**
             * 磅
             */
            public static final String LB = "lb";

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

        /**
         * Parsed form of the height JSON: a float value and a unit, parcelled with the value
         * first.
         */
        public static class Height implements Parcelable {
            private float val;
            private String unit;

            public String getUnit() {
                return unit == null ? "" : unit;
            }

            public float getVal() {
                return val;
            }

            public void readFromParcel(Parcel in) {
                val = in.readFloat();
                unit = in.readString();
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setVal(float val) {
                this.val = val;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeFloat(val);
                dest.writeString(unit);
            }

            public Height() {
            }

            public Height(Parcel in) {
                val = in.readFloat();
                unit = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Height> CREATOR = new Creator<Height>() {
                @Override
                public Height createFromParcel(Parcel source) {
                    return new Height(source);
                }

                @Override
                public Height[] newArray(int size) {
                    return new Height[size];
                }
            };
        }
    }
}
