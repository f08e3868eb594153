/*
 * Wraps the health query endpoints: steps, activity and heart rate by period, blood oxygen for one
 * day or several, and sleep results. Each method only assembles parameters and hands the request
 * and the caller's callback to ApiClient. Nothing is kept between calls, so they may be made in
 * any order. Day and hour queries send the caller's time string unchanged, while week and month
 * queries pack start and end into one JSON string. Blood oxygen and sleep queries send start and
 * end as separate parameters instead.
 */
package com.ralvalia.groot.main.model.api;

import com.google.gson.JsonObject;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.main.model.entity.BloodOxygenBean;
import com.ralvalia.groot.main.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.main.model.entity.HealthActivity;
import com.ralvalia.groot.main.model.entity.HealthHeartRate;
import com.ralvalia.groot.main.model.entity.HealthStep;

/**
 * Every call builds an authenticated request against Api.buildApiUrl() and sends it through the
 * shared ApiClient. Several methods share one path. The server tells them apart only by the
 * parameter name: "day", "hour", "week" or "month".
 */
public class HealthApi {
    /**
     * The time string goes out as given, so it must already be in the form the server expects. The
     * reply is read as RestResult<HealthStep>.
     */
    public static void getDaySteps(String time, AsyncCallback<RestResult<HealthStep>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_step")
                .addParam("day", time)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getWeekSteps(String start, String end, AsyncCallback<RestResult<HealthStep>, Error> callback) {
        // Packs both bounds into one compact JSON string, sent as the single week parameter. For
        // example, start "a" and end "b" become {"start":"a","end":"b"}.
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_step")
                .addParam("week", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getMonthSteps(String start, String end, AsyncCallback<RestResult<HealthStep>, Error> callback) {
        // Identical to getWeekSteps except for the parameter name, so a change to the packing
        // belongs in both methods.
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_step")
                .addParam("month", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Same request shape as getDaySteps but on the activity path, and the reply is read as
     * HealthActivity.
     */
    public static void getDayActivity(String time, AsyncCallback<RestResult<HealthActivity>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_activity")
                .addParam("day", time)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getWeekActivity(String start, String end, AsyncCallback<RestResult<HealthActivity>, Error> callback) {
        // The week and month activity queries pack their bounds exactly as getWeekSteps does.
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_activity")
                .addParam("week", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getMonthActivity(String start, String end, AsyncCallback<RestResult<HealthActivity>, Error> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_activity")
                .addParam("month", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Heart rate is the only series here with an hour query next to day, week and month.
     */
    public static void getDayHeartRate(String time, AsyncCallback<RestResult<HealthHeartRate>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_heart_rate")
                .addParam("day", time)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends time under hour on the same path as getDayHeartRate, so the two requests differ only
     * in that key.
     */
    public static void getHourHeartRate(String time, AsyncCallback<RestResult<HealthHeartRate>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_heart_rate")
                .addParam("hour", time)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getWeekHeartRate(String start, String end, AsyncCallback<RestResult<HealthHeartRate>, Error> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_heart_rate")
                .addParam("week", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * Uses the same JSON packing as getWeekHeartRate, sent under month.
     */
    public static void getMonthHeartRate(String start, String end, AsyncCallback<RestResult<HealthHeartRate>, Error> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("start", start);
        object.addProperty("end", end);
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_heart_rate")
                .addParam("month", object.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getDayBloodOxygen(String start, String end, AsyncCallback<RestResult<BloodOxygenBean>, Error> callback) {
        // Unlike the other day queries, this one takes a start and end pair and names the period
        // in a type parameter. The interval value is fixed here and the caller cannot change it.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_spo2_rate")
                .addParam("type", "day")
                .addParam("start", start)
                .addParam("end", end)
                .addParam("interval", "6")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getMultidayBloodOxygen(String start, String end, AsyncCallback<RestResult<BloodOxygenBean>, Error> callback) {
        // Differs from getDayBloodOxygen only in the type value multiday and in sending no
        // interval.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_spo2_rate")
                .addParam("type", "multiday")
                .addParam("start", start)
                .addParam("end", end)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getSleepResult(String start, String end, AsyncCallback<RestResult<DeviceHealthSleep>, Error> callback) {
        // Sends no period name, only start and end, and the reply is read into DeviceHealthSleep.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_sleep_result")
                .addParam("start", start)
                .addParam("end", end)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
}
