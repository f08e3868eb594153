/*
 * Static helpers that each build a request on the base URL from Api.buildApiUrl(), add their
 * parameters, finish it with buildAuth() and pass it to the shared ApiClient. Nothing is returned.
 * Results and errors reach the caller only through the given callback, which is typed for each
 * endpoint.
 */
package com.ralvalia.groot.sport.model.api;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.model.entity.SportHistoryDetail;

public class SportApi {
    /**
     * 获取运动记录历史列表，每页 10 条
     *
     * @param mode              运动类型
     * @param page              页码
     * @param asyncCallback     回调
     */
    public static void getSportHistoryList(String mode, int page, AsyncCallback<RestResult<SportHistory>
            , Error> asyncCallback) {
        // The mode goes out as "mod", the page number as "p" and the page size as "ps". The size
        // is fixed here, so callers can choose only the page.
        SendRequest sendRequest = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/get_sport_history_list")
                .addParam("mod", mode)
                .addParam("p", page)
                .addParam("ps", 10)
                .buildAuth();
        ApiClient.getClient().send(sendRequest, asyncCallback);
    }

    /**
     * 获取运动记录详情
     *
     * @param recordId          记录 id
     * @param asyncCallback     回调
     */
    public static void getSportHistoryDetail(int recordId, AsyncCallback<RestResult<SportHistoryDetail>
            , Error> asyncCallback) {
        SendRequest sendRequest = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/get_sport_history_detail")
                .addParam("record_id", Integer.toString(recordId))
                .buildAuth();
        ApiClient.getClient().send(sendRequest, asyncCallback);
    }

    /**
     * 获取运动记录概述
     *
     * @param mode              运动类型
     * @param asyncCallback     回调
     */
    public static void getSportSummary(String mode, AsyncCallback<RestResult<SportSummary>, Error> asyncCallback) {
        SendRequest sendRequest = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/user/get_sport_summary")
                .addParam("mod", mode)
                .buildAuth();
        ApiClient.getClient().send(sendRequest, asyncCallback);
    }

    /**
     * 上传跑步记录详情
     * @param data              详情 json 字符串
     * @param asyncCallback     回调
     */
    public static void uploadRunData(String data, AsyncCallback<RestResult<Boolean>, Error> asyncCallback) {
        // Unlike the other calls, this path has no api/v1/user prefix. The caller's JSON text is
        // passed unchanged as the single "data" parameter, and the callback receives a Boolean
        // result.
        SendRequest sendRequest = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "device/run_data")
                .addParam("data", data)
                .buildAuth();
        ApiClient.getClient().send(sendRequest, asyncCallback);
    }
}
