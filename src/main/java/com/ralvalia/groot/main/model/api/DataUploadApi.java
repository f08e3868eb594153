/*
 * Two static calls each build an authenticated request on the base from Api.buildApiUrl() and pass
 * it, with the caller's callback, to the shared ApiClient. One uploads sleep data and one fetches
 * the privacy agreement version. Results reach the caller only through the callback.
 */
package com.ralvalia.groot.main.model.api;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.health.model.entity.AgreementVersionEntity;

import org.json.JSONObject;

public class DataUploadApi {
    public static void uploadSleepData(JSONObject data, AsyncCallback<RestResult<Boolean>, Error> callback) {
        // The whole JSONObject goes out as one string parameter named data. A null data throws
        // NullPointerException before any request is built.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "/device/app_sleep_data")
                .addParam("data", data.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void getPrivacyAgreementVersion(AsyncCallback<RestResult<AgreementVersionEntity>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/tool/privacy_agreement_version")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
}
