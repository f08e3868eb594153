/*
 * Stand-in for the card-service (TSM) SDK's day-ticket ride record (vendored ticket pieces only).
 */
package com.miui.tsmclient.entity;

import org.json.JSONObject;

public class TicketRecordInfo {
    private int inOutFlag;
    private String date;
    private String time;
    private String stationName;

    public void setInOutFlag(int inOutFlag) {
        this.inOutFlag = inOutFlag;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("in_out_flag", inOutFlag);
            json.put("date", date);
            json.put("time", time);
            json.put("station_name", stationName);
        } catch (Exception ignore) {
        }
        return json;
    }

    public void parse(JSONObject json) {
        inOutFlag = json.optInt("in_out_flag");
        date = json.optString("date");
        time = json.optString("time");
        stationName = json.optString("station_name");
    }
}
