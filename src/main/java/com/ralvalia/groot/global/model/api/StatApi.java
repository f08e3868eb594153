/*
 * Uploads a batch of statistics as one authenticated request. The request adds the device id, the
 * MAC address and the version code, all read from the application context. The JSON array is sent
 * in its string form under "rd". The outcome comes back through the caller's callback as a
 * StatisticResult or an error.
 */
package com.ralvalia.groot.global.model.api;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.StatisticResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

import org.json.JSONArray;

/**
 * 统计数据上传api
 */
public class StatApi {

    public static void uploadStatistic(JSONArray jsonArray, AsyncCallback<RestResult<StatisticResult>, com.ralvalia.groot.lib.common.error.Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/upload_statistic")
                .addParam("did",SystemUtil.getDeviceId(AppRuntime.application))
                .addParam("mac", SystemUtil.getMac(AppRuntime.application))
                .addParam("version_code",SystemUtil.getVersionCode(AppRuntime.application)+ "")
                .addParam("rd",jsonArray.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
}
