/*
 * Holds a Gson-parsed response made of an int code, an aid string, a session id from session_id,
 * and a list of apdu strings. getAid and getApdu replace null with empty values, but getSessionId
 * can return null, and the list returned for a null apdu is not stored.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GateCardResult {

    private int code;
    private String aid;
    @SerializedName("session_id")
    private String sessionId;
    private List<String> apdu;

    public String getAid() {
        return aid == null ? "" : aid;
    }

    public List<String> getApdu() {
        return apdu == null ? new ArrayList<>() : apdu;
    }

    public int getCode() {
        return code;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setApdu(List<String> apdu) {
        this.apdu = apdu;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
