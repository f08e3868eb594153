/*
 * Holds a list of APDU strings with an int code and a session id. getApdu returns a new empty
 * list, not stored, when the field is null, so additions to that list are lost. Both ints default
 * to 0.
 */
package com.ralvalia.groot.device.model.entity;

import java.util.ArrayList;
import java.util.List;

public class SyncApduResult {

    private List<String> apdu;
    private int code;
    private int sessionId;

    public List<String> getApdu() {
        return apdu == null ? new ArrayList<>() : apdu;
    }

    public int getCode() {
        return code;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setApdu(List<String> apdu) {
        this.apdu = apdu;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
