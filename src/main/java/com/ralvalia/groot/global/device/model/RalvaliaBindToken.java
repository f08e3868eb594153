package com.ralvalia.groot.global.device.model;

import com.google.gson.annotations.SerializedName;

public class RalvaliaBindToken {
    /**
     * Gson fills this field from the JSON key ralvalia_bind_token. A missing key reads back as "".
     */
    @SerializedName("ralvalia_bind_token")
    private String ralvaliaBindToken;

    public RalvaliaBindToken() {

    }

    public String getRalvaliaBindToken() {
        return ralvaliaBindToken == null ? "" : ralvaliaBindToken;
    }

    public void setRalvaliaBindToken(String ralvaliaBindToken) {
        this.ralvaliaBindToken = ralvaliaBindToken;
    }
}
