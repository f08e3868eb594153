/*
 * Maps third-party account kinds to lowercase string codes and back.
 */
package com.ralvalia.groot.global.model.entity;

public enum ThirdAccountType {
    WX("wx"),
    MI("mi"),
    QQ("qq"),
    FACEBOOK("facebook"),
    GOOGLE("google");

    private String mVal;

    ThirdAccountType(String val) {
        mVal = val;
    }

    public String getVal() {
        return mVal;
    }

    /**
     * Linear search using case-sensitive equals. An unknown or null val returns null, so callers
     * must check the result.
     */
    public static ThirdAccountType from(String val) {
        for (ThirdAccountType type : values()) {
            if (type.getVal().equals(val)) {
                return type;
            }
        }

        return null;
    }
}
