/*
 * Sends two authenticated requests to the host from Api.buildApiUrl through the shared ApiClient.
 * One fetches the privacy agreement version and the other uploads sleep data; each result goes to
 * the caller's AsyncCallback as a RestResult or an Error.
 */
package com.ralvalia.health.model.api;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.health.model.entity.AgreementVersionEntity;

import org.json.JSONObject;

public class DataUploadApi {
    public static void fetchPrivacyAgreementVersion(AsyncCallback<RestResult<AgreementVersionEntity>, Error> callback) {
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "api/v1/tool/privacy_agreement_version")
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }

    public static void uploadSleepData(JSONObject jsonObject, AsyncCallback<RestResult<Boolean>, Error> callback) {
        // The whole JSON object is serialized once with toString and sent as a single "data"
        // parameter rather than as separate fields.
        SendRequest request = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "/device/app_sleep_data")
                .addParam("data", jsonObject.toString())
                .buildAuth();
        ApiClient.getClient().send(request, callback);
    }
}
