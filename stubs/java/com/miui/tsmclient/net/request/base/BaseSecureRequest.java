/*
 * Stand-in for the card-service (TSM) SDK's signed request: subclasses parse the body and decide
 * whether it is a success.
 */
package com.miui.tsmclient.net.request.base;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.miui.tsmclientsdk.MiTsmCallback;

public abstract class BaseSecureRequest<T> {
    protected final Context mContext;
    protected final int mMethod;
    protected final String mUrl;
    protected final MiTsmCallback mCallback;

    public BaseSecureRequest(Context context, int method, String url, MiTsmCallback callback) {
        mContext = context;
        mMethod = method;
        mUrl = url;
        mCallback = callback;
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse networkResponse, String data);

    public abstract boolean isSuccess(T data, BaseRequest.ErrorInfoWrapper errorInfoWrapper);
}
