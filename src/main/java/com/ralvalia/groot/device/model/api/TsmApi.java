/*
 * Starts the server-side steps for gate cards through three authenticated requests: begin creating
 * a card, begin deleting one, and pass a device's APDU result back within a session. Each method
 * builds a SendRequest on Api.buildApiUrl() with its own path. It adds the device id and one
 * Base64-encoded binary field, calls buildAuth, and hands the request to the shared ApiClient. The
 * reply reaches the caller through the callback, typed as GateCardResult for create and delete and
 * as SyncApduResult for sync.
 */
package com.ralvalia.groot.device.model.api;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.model.entity.GateCardResult;
import com.ralvalia.groot.device.model.entity.SyncApduResult;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.StringUtil;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

public class TsmApi {

    /**
     * 创建门卡
     */
    public static void createGateCard(String did,
                                      ByteString uid,
                                      Double longitude,
                                      Double latitude,
                                      AsyncCallback<RestResult<GateCardResult>, Error> callback){
        SendRequest.Builder builder = new SendRequest.Builder().path(Api.buildApiUrl(), "device/start_create_gate_card")
                .addParam("did", did)
                .addParam("uid", Base64Coder.encode(uid.toByteArray()));

        SendRequest request = builder.buildAuth();

        // The coordinates are added to the request after buildAuth, and only when both are
        // present, so a single null leaves both out. They are sent as Double.toString text, so
        // 31.5 becomes "31.5".
        if (longitude != null && latitude != null) {
            request.addParam("lon", longitude.toString());
            request.addParam("lat", latitude.toString());
        }
        ApiClient.getClient().send(request, callback);
    }

    /**
     * 删除门卡
     */
    public static void deleteGateCard(String did, String  aid,
                                      AsyncCallback<RestResult<GateCardResult>, Error> callback) {

        // The aid arrives as a hex string and is turned into bytes before Base64 encoding, so
        // "A0000001" is sent as the encoding of four bytes rather than of eight characters.
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "device/start_delete_gate_card")
                .addParam("did", did)
                .addParam("aid", Base64Coder.encode(StringUtil.hexStringToBytes(aid)))
                .buildAuth();

        ApiClient.getClient().send(request, callback);
    }

    /**
     * Sends a card's APDU response bytes back under the given session id. A null apduResult throws
     * at toByteArray before any request is sent.
     */
    public static void syncApdu(String did, String sessionId,
                                ByteString apduResult,
                                AsyncCallback<RestResult<SyncApduResult>, Error> callback) {
        SendRequest.Builder builder = new SendRequest.Builder().path(Api.buildApiUrl(), "device/sync_apdu")
                .addParam("did", did).addParam("session_id", sessionId)
                .addParam("apdu_result", Base64Coder.encode(apduResult.toByteArray()));
        SendRequest request = builder.buildAuth();
        ApiClient.getClient().send(request, callback);
    }

}
