/*
 * Parses a secure request's JSON response into a typed result with Gson, then judges success by
 * the parsed object's error code. The constructors all lead to one that stores a Gson from getGson
 * and the target type. parseNetworkResponse decodes the body and attaches cache headers from the
 * raw response. isSuccess accepts only code 200 and otherwise fills the caller's error wrapper.
 */
package com.miui.tsmclient.net.request.base;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.tsmclient.common.data.CommonResponseInfo;
import com.miui.tsmclient.util.LogUtils;
import com.miui.tsmclientsdk.MiTsmCallback;

public class GsonSecureRequest<T extends CommonResponseInfo> extends BaseSecureRequest<T> {
    private TypeToken<T> mTypeToken;
    private Gson mGson;

    public GsonSecureRequest(Context context, String url, Class<T> clazz,
                             MiTsmCallback callback) {
        this(context, Request.Method.GET, url, clazz, callback);
    }

    public GsonSecureRequest(Context context, int method, String url, Class<T> clazz,
                             MiTsmCallback callback) {
        // Wrapping the class in a TypeToken lets class-based and generic-type callers share one
        // parsing path.
        this(context, method, url, TypeToken.get(clazz), callback);
    }

    public GsonSecureRequest(Context context, int method, String url, TypeToken<T> typeToken,
                             MiTsmCallback callback) {
        super(context, method, url, callback);
        // getGson runs inside the constructor, so a subclass override executes before that
        // subclass's own fields are initialized.
        this.mGson = getGson();
        this.mTypeToken = typeToken;
    }

    public Gson getGson() {
        return new Gson();
    }

    @Override
        public Response<T> parseNetworkResponse(NetworkResponse networkResponse, String data) {
        LogUtils.d(getClass().getSimpleName() + " responseBody:" + data);
        try {
            Response<T> result =
                    Response.success(mGson.fromJson(data, mTypeToken.getType()),
                            HttpHeaderParser.parseCacheHeaders(networkResponse));
            return result;
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
        public boolean isSuccess(T data, BaseRequest.ErrorInfoWrapper errorInfoWrapper) {
        // A null result fails and leaves the wrapper untouched; a code such as 500 fails and
        // copies its code and description.
        if (data != null) {
            if (data.getErrorCode() == 200) {
                return true;
            } else if (errorInfoWrapper != null) {
                errorInfoWrapper.mErrorInfo = new BaseRequest.ErrorInfo(data.getErrorCode(), data.getErrorDesc());
            }
        }
        return false;
    }
}
