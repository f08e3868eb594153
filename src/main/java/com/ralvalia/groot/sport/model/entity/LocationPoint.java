/*
 * Holds one recorded track point: a capture time, an accuracy and a TraceLocation. toFileJsonStr
 * writes the time and the location's fields as one flat JSON object, and buildFromFile reads that
 * object back, with both sides sharing the key constants. Accuracy is not written, so a point read
 * back has accuracy 0.
 */
package com.ralvalia.groot.sport.model.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPoint {

    private long time;
    private float accuracy;
    /**
     * Must be set before toFileJsonStr is called, because that method reads it without a null
     * check and would throw NullPointerException.
     */
    private TraceLocation traceLocation;

    private static final String KEY_TIME = "time";
    private static final String KEY_LOC_LATITUDE = "loc_latitude";
    private static final String KEY_LOC_LONGITUDE = "loc_longitude";
    private static final String KEY_LOC_SPEED = "loc_speed";
    private static final String KEY_LOC_PAUSE = "loc_pause";
    private static final String KEY_LOC_BEARING = "loc_bearing";
    private static final String KEY_LOC_TIME = "loc_time";

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }

    public TraceLocation getTraceLocation() {
        return traceLocation;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTraceLocation(TraceLocation traceLocation) {
        this.traceLocation = traceLocation;
    }

    /**
     * Returns an empty string if any put throws JSONException, for example on a non-finite number,
     * so callers get "" rather than an exception.
     */
    public String toFileJsonStr() {
        JSONObject jsonObject;
        String locationStr = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_TIME, time);
            jsonObject.put(KEY_LOC_LATITUDE, traceLocation.getLatitude());
            jsonObject.put(KEY_LOC_LONGITUDE, traceLocation.getLongitude());
            jsonObject.put(KEY_LOC_SPEED, traceLocation.getSpeed());
            jsonObject.put(KEY_LOC_BEARING, traceLocation.getBearing());
            jsonObject.put(KEY_LOC_TIME, traceLocation.getTime());
            jsonObject.put(KEY_LOC_PAUSE, traceLocation.isPause());
            locationStr = jsonObject.toString();
        } catch (JSONException ignore) {
        }
        return locationStr;
    }

    /**
     * Returns null for null or empty text and for text that does not parse as a JSON object.
     * Missing keys fall back to org.json defaults: time 0; latitude, longitude, speed and bearing
     * NaN; pause false.
     */
    public static LocationPoint buildFromFile(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LocationPoint locationPoint = new LocationPoint();
        try {
            JSONObject jsonObject = new JSONObject(json);
            locationPoint.setTime(jsonObject.optLong(KEY_TIME));
            TraceLocation traceLocation = new TraceLocation();
            traceLocation.setLatitude(jsonObject.optDouble(KEY_LOC_LATITUDE));
            traceLocation.setLongitude(jsonObject.optDouble(KEY_LOC_LONGITUDE));
            traceLocation.setSpeed((float) jsonObject.optDouble(KEY_LOC_SPEED));
            traceLocation.setBearing((float) jsonObject.optDouble(KEY_LOC_BEARING));
            traceLocation.setTime(jsonObject.optLong(KEY_LOC_TIME));
            traceLocation.setPause(jsonObject.optBoolean(KEY_LOC_PAUSE));
            locationPoint.setTraceLocation(traceLocation);
        } catch (Exception e) {
            return null;
        }
        return locationPoint;
    }
}
