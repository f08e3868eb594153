/*
 * Gender profile setting stored under the key profile_gender: parseSettingStr maps a stored string
 * to a ValueType, and toSettingStr turns it back into that string.
 */
package com.ralvalia.groot.user.model.entity;

public class GenderSetting {
    public static final String KEY = "profile_gender";
    public ValueType value;


    public enum ValueType {
        FEMALE("female"),
        MALE("male"),
        UNKNOWN("unknown");
        private String mVal;

        ValueType(String val) {
            mVal = val;
        }

        /**
         * Matches by exact, case-sensitive string; null, "Male" or any other unmatched text yields
         * UNKNOWN.
         */
        public static ValueType from(String val) {
            for (ValueType value : ValueType.values()) {
                if (value.getVal().equals(val)) {
                    return value;
                }
            }
            return UNKNOWN;
        }


        public String getVal() {
            return mVal;
        }
    }


    public static GenderSetting parseSettingStr(String settingStr) {
        final GenderSetting genderSetting = new GenderSetting();
        try {
            genderSetting.value = ValueType.from(settingStr);
            return genderSetting;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires value to be set; on a fresh GenderSetting it throws NullPointerException.
     */
    public String toSettingStr() {
        return value.getVal();
    }


}
