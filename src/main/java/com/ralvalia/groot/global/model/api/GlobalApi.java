/*
 * Builds authenticated requests on the base URL from Api.buildApiUrl and sends them through the
 * shared ApiClient. Results or errors reach the caller's callback asynchronously. Each method sets
 * a path and parameters, calls buildAuth, then send. The second requestSportSummary overload calls
 * the same endpoint, but its result type is SportRemoteSummary, and it adapts the outcome into a
 * SportSummaryCallback that receives an error-or-result pair.
 */
package com.ralvalia.groot.global.model.api;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.SportRemoteSummary;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

/**
 * 全局接口相关
 */
public class GlobalApi {
    /**
     * T is not used to build the request. It only types the HealthData payload that the callback
     * expects.
     */
    public static <T> void requestHealths(String type, String startDate, String endDate, AsyncCallback<RestResult<HealthData<T>>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The type and both date strings are passed through unchanged as type, start_time and
        // end_time.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/healths")
                .addParam("type", type)
                .addParam("start_time", startDate)
                .addParam("end_time", endDate)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void requestSleepResult(String start, String end, AsyncCallback<RestResult<DeviceHealthSleep>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Unlike the other paths in this class, this path has no "api/v1/" prefix.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/get_sleep_result")
                .addParam("start", start)
                .addParam("end", end)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void requestSportSummary(String mod, AsyncCallback<RestResult<SportSummary>, com.ralvalia.groot.lib.common.error.Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/get_sport_summary")
                .addParam("mod", mod)
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    /**
     * The same summary, read as the watch reads it; the callback gets either the summary or the
     * error.
     */
    public static void requestSportSummary(String mod, SportSummaryCallback callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/get_sport_summary")
                .addParam("mod", mod)
                .buildAuth();
        // This adapter turns the two-method callback into one call. Success passes a null error
        // with the result body, and failure passes the error with a null summary. Callers tell the
        // outcome apart by which argument is null.
        ApiClient.getClient().send(request, new AsyncCallback<RestResult<SportRemoteSummary>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<SportRemoteSummary> result) {
                callback.onGetSportSummary(null, result.getResult());
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                callback.onGetSportSummary(error, null);
            }
        });
    }

    /**
     * 获取天气信息
     */
    public static void requestWeatherInfo(String location, boolean hasDay,
                                          AsyncCallback<RestResult<WatchWeatherInfo>, com.ralvalia.groot.lib.common.error.Error> callback) {
        // The system language is read on every call, and hasDay is sent as the text "true" or
        // "false" through String.valueOf.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/weather/weather_info_polymer")
                .addParam("location", location)
                .addParam("lang", LocaleUtil.getSystemLanguage())
                .addParam("has_day", String.valueOf(hasDay))
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

}
