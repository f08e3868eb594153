/*
 * Builds authenticated requests to the app server for device binding and unbinding, phone-model
 * checks and weather, and hands each one to the shared ApiClient. The caller's callback receives
 * the result. Protobuf tokens are serialized to bytes and Base64-encoded into parameters, and list
 * parameters are JSON-encoded. checkPhoneType is the one method that keeps state: it caches the
 * server's answer in AppRuntime.phoneBlacklistState, so later calls skip the request while that
 * state is nonzero.
 */
package com.ralvalia.groot.device.band.model.api;

import com.google.gson.JsonArray;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.model.entity.GetServerMiUnbindTokenResult;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.WeatherInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;

public class DeviceHeyApi {
	public static void bindMiDid(PBDevice.DeviceMiRalvaliaDidToken did_token, AsyncCallback<RestResult<Boolean>, Error> callback) {
		SendRequest request = new SendRequest.Builder()
				.path(Api.buildApiUrl(), "user/bind_mi_ralvalia_did")
				.addParam("device_mi_ralvalia_did_token", Base64Coder.encode(did_token.toByteArray()))
				.buildAuth();
		ApiClient.getClient().send(request, callback);
	}

	// Cached result: 0 = not yet checked, 1 = not in the blacklist, 2 = in the blacklist
	public static void checkPhoneType(final String phoneType, final AsyncCallback<Boolean, Error> callback) {
		// The state changes only inside the response callback, so calls made before the first
		// answer arrives each send their own request.
		if (AppRuntime.phoneBlacklistState == 0) {
			Logger.logInfo("groot-wear", "CommonPolicy.startConnect checkPhoneType from server");
			SendRequest request = new SendRequest.Builder()
					.path(Api.buildApiUrl(), "user/check_phone_type")
					.addParam("type", phoneType)
					.buildAuth();
			ApiClient.getClient().send(request, new AsyncCallback<RestResult<Boolean>, Error>() {
				@Override
				public void onSuccess(RestResult<Boolean> data) {
					// For example, a true result stores 2, and every later call then answers true
					// without a request.
					AppRuntime.phoneBlacklistState = data.getResult() ? 2 : 1;
					if (callback != null) {
						callback.sendSuccessMessage(data.getResult());
					}
				}

				@Override
				public void onFailure(Error error) {
					// Resetting to 0 on failure means a failed lookup is never cached, and the
					// next call retries the server.
					AppRuntime.phoneBlacklistState = 0;
					if (callback != null) {
						callback.sendFailureMessage(error);
					}
				}
			});
		} else {
			if (callback != null) {
				// Any cached value other than 2 answers false.
				callback.sendSuccessMessage(AppRuntime.phoneBlacklistState == 2 ? true : false);
			}
		}
	}

	public static void getMiUnbindToken(String band_did, String mi_did, List<Integer> accept_sec_suite, AsyncCallback<RestResult<GetServerMiUnbindTokenResult>, Error> callback) {
		SendRequest request = new SendRequest.Builder()
				.path(Api.buildApiUrl(), "user/get_mi_unbind_token")
				.addParam("ralvalia_did", band_did)
				.addParam("mi_did", mi_did)
				.buildAuth();

		// The parameter is added only for a non-empty list. For example, [1, 3] is sent as the
		// JSON text "[1,3]", while null or an empty list omits it.
		if (accept_sec_suite != null && accept_sec_suite.size() > 0) {
			JsonArray jsonArray = new JsonArray();
			for (Integer x :
					accept_sec_suite) {
				jsonArray.add(x);
			}
			request.addParam("accept_sec_suite", jsonArray.toString());
		}

		ApiClient.getClient().send(request, callback);
	}

	public static void getWeatherInfo(List<String> cityIdList, AsyncCallback<RestResult<List<WeatherInfo>>, Error> callback) {
		// A null or empty list fails locally and sends no request.
		if (cityIdList == null || cityIdList.isEmpty()) {
			if (callback != null) {
				callback.sendFailureMessage(new Error("CityIdList is empty"));
			}
		} else {
			SendRequest request = new SendRequest.Builder()
					.path(Api.buildApiUrl(), "user/get_weather_info")
					.addParam("city_id_list", GSON.toJson(cityIdList))
					.buildAuth();
			ApiClient.getClient().send(request, callback);
		}
	}

	public static void unbindMiDeviceByToken(String mi_did, PBDevice.DeviceMiUnBindToken mi_unbind_token, AsyncCallback<RestResult<Boolean>, Error> callback) {
		SendRequest request = new SendRequest.Builder()
				.path(Api.buildApiUrl(), "user/unbind_mi_device_by_token")
				.addParam("mi_did", mi_did)
				.addParam("device_mi_unbind_token", Base64Coder.encode(mi_unbind_token.toByteArray()))
				.buildAuth();
		ApiClient.getClient().send(request, callback);
	}
}
