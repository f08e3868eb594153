/*
 * Requests a Mi device id and binds a device through the Mi open platform, both as static calls
 * that report back through an AsyncCallback. Each method builds a JSON payload and gets the user
 * service from ModuleManager. It then either fetches a fresh access token and sends from inside
 * that callback, or sends at once with the token already held. The request goes to the server base
 * from the groot.mi.server system property plus an endpoint path. MiApiClient's reply is
 * unwrapped, so the caller receives only its result.
 */
package com.ralvalia.groot.device.band.model.api.mi;

import android.text.TextUtils;

import com.ralvalia.groot.device.band.model.entity.MiDid;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.ble.util.BleByteUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.mi.MiApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc : 与小米智能设备相关服务接口类
 * The Mi open platform's address is a setting: the system property "groot.mi.server" when set.
 */
public class MijiaDeviceApi {

    /**
     * 获取小米 did
     *
     * @param sn       已有的 did，为空时不传
     * @param mac      设备 mac
     * @param model    设备型号
     * @param token    设备 token
     * @param callback 结果回调
     */
    public static void applyDid(String sn, String mac, String model, String token, final AsyncCallback<MiDid, Error> callback) {
        // The payload always carries mac, model and token; did is added only when sn is non-empty,
        // so a null or empty sn sends no did key at all.
        JSONObject params = new JSONObject();
        try {
            params.put("mac", mac);
            params.put("model", model);
            params.put("token", token);
            if (!TextUtils.isEmpty(sn)) {
                params.put("did", sn);
            }
        } catch (JSONException e) {
        }
        // With no user service registered nothing is sent and the callback is not invoked.
        final UserService userService = ModuleManager.getInstance().getUserService();
        if (userService != null) {
            // When isMiAccessTokenExpired() returns true, a token is fetched asynchronously before sending;
            // otherwise the token from getAccessToken(false) is used at once.
            if (userService.isMiAccessTokenExpired()) {
                // The request is built only after fetchToken succeeds, so it carries the newly
                // fetched token; a fetch failure goes straight to the caller's onFailure path and
                // no request is sent.
                userService.fetchToken(new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String accessToken) {
                        // The base address is concatenated directly with the endpoint path, so a
                        // value set in groot.mi.server must end with a slash. The whole payload
                        // travels as one stringified JSON field named data.
                        SendRequest request = new SendRequest.Builder()
                                .path(System.getProperty("groot.mi.server", "https://openapp.io.mi.com/") + "openapp/device/bltapplydid")
                                .addParam("clientId", "YOUR_MI_CLIENT_ID")
                                .addParam("accessToken", accessToken)
                                .addParam("data", params.toString())
                                .buildAuth();
                        // Both outcomes reach the caller only when callback is non-null; on
                        // success the RestResult wrapper is dropped and only its MiDid result is
                        // passed on.
                        MiApiClient.getClient().send(request, new AsyncCallback<RestResult<MiDid>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                // The Error from MiApiClient is forwarded unchanged, so the caller
                                // sees exactly what the client reported.
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }

                            @Override
                            public void onSuccess(RestResult<MiDid> result) {
                                if (callback != null) {
                                    callback.sendSuccessMessage(result.getResult());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            } else {
                // Same request as the fetched-token branch, except the token is read directly from
                // getAccessToken(false) and sending starts immediately.
                SendRequest request = new SendRequest.Builder()
                        .path(System.getProperty("groot.mi.server", "https://openapp.io.mi.com/") + "openapp/device/bltapplydid")
                        .addParam("clientId", "YOUR_MI_CLIENT_ID")
                        .addParam("accessToken", userService.getAccessToken(false))
                        .addParam("data", params.toString())
                        .buildAuth();
                MiApiClient.getClient().send(request, new AsyncCallback<RestResult<MiDid>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<MiDid> result) {
                        if (callback != null) {
                            callback.sendSuccessMessage(result.getResult());
                        }
                    }
                });
            }

        }
    }

    /**
     * 绑定小米设备
     *
     * @param did      小米did
     * @param model    bind_key 的值
     * @param deviceId 设备 token，以十六进制字符串上传
     * @param callback 结果回调
     */
    public static void bindDevice(String did, String model, byte[] deviceId, final AsyncCallback<Boolean, Error> callback) {
        // The payload holds did, the deviceId bytes hex-encoded by BleByteUtil under the token
        // key, and a props array whose single entry sets bind_key to the model argument.
        JSONObject params = new JSONObject();
        try {
            params.put("did", did);
            params.put("token", BleByteUtil.toHexString(deviceId));
            JSONArray propsArray = new JSONArray();
            JSONObject propItem = new JSONObject();
            propItem.put("type", "prop");
            propItem.put("key", "bind_key");
            propItem.put("value", model);
            // Putting at index 0 of the empty array yields exactly one element.
            propsArray.put(0, propItem);
            params.put("props", propsArray);
        } catch (JSONException e) {
        }
        final UserService userService = ModuleManager.getInstance().getUserService();
        if (userService != null) {
            // Same token choice as applyDid: fetch first when isMiAccessTokenExpired() is true, else use the
            // held token directly.
            if (userService.isMiAccessTokenExpired()) {
                // Token choice and error forwarding mirror applyDid; only the endpoint path and
                // the Boolean result type differ.
                userService.fetchToken(new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String accessToken) {
                        SendRequest request = new SendRequest.Builder()
                                .path(System.getProperty("groot.mi.server", "https://openapp.io.mi.com/") + "openapp/device/bltbind")
                                .addParam("clientId", "YOUR_MI_CLIENT_ID")
                                .addParam("accessToken", accessToken)
                                .addParam("data", params.toString())
                                .buildAuth();
                        MiApiClient.getClient().send(request, new AsyncCallback<RestResult<Boolean>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }

                            @Override
                            public void onSuccess(RestResult<Boolean> result) {
                                // On success the caller receives the Boolean unwrapped from the
                                // reply, not the RestResult itself.
                                if (callback != null) {
                                    callback.sendSuccessMessage(result.getResult());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            } else {
                // Used when the held token is not reported expired; the token from
                // getAccessToken(false) goes out without any fetch.
                SendRequest request = new SendRequest.Builder()
                        .path(System.getProperty("groot.mi.server", "https://openapp.io.mi.com/") + "openapp/device/bltbind")
                        .addParam("clientId", "YOUR_MI_CLIENT_ID")
                        .addParam("accessToken", userService.getAccessToken(false))
                        .addParam("data", params.toString())
                        .buildAuth();
                MiApiClient.getClient().send(request, new AsyncCallback<RestResult<Boolean>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<Boolean> result) {
                        if (callback != null) {
                            callback.sendSuccessMessage(result.getResult());
                        }
                    }
                });
            }

        }
    }
}
