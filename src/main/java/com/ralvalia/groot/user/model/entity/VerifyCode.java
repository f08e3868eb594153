/*
 * Stores expires_in as a primitive int, so a missing key reads as 0. The getter boxes the value
 * and the setter unboxes it, which means setExpiresIn(null) throws NullPointerException.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class VerifyCode {
    @SerializedName("expires_in")
    private int expiresIn;

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
