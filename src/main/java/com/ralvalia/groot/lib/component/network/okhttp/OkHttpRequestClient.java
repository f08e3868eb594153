/*
 * Sends HTTP requests through one shared OkHttpClient and turns JSON replies into callbacks,
 * including service-token handling. init must run first: it stores the option and builds the
 * client with OkHttpInterceptor and 15-second timeouts. send goes to execute, which reads the
 * response type from the callback's generic superclass and wraps the callback. sendRequest checks
 * authentication, builds a GET or POST request and enqueues it, and parseResponse decodes the
 * reply with Gson and branches on its result code. An expired-token reply is parked in
 * tokenExpiredQueue while requestAuth refreshes the token, and the wrapper then resends every
 * parked request; an invalid token or a failed refresh cancels all calls and clears auth.
 */
package com.ralvalia.groot.lib.component.network.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ErrorCode;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.network.IRequestAuth;
import com.ralvalia.groot.lib.component.network.IRequestClient;
import com.ralvalia.groot.lib.component.network.JsonParser;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RequestTokenExpired;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.component.network.okhttp.utils.RequestUtils;
import com.ralvalia.groot.lib.component.network.utils.ProxyUtils;
import com.ralvalia.groot.lib.log.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequestClient implements IRequestClient<NetworkOption, SendRequest> {

    public static String logTag = "groot-okhttp";

    public OkHttpClient okHttpClient;

    /**
     * Holds requests answered with code 100403 that are waiting for a token refresh. It is a
     * concurrent queue because replies are parsed on OkHttp worker threads while the queue is
     * drained from callbacks.
     */
    public Queue<RequestTokenExpired> tokenExpiredQueue = new ConcurrentLinkedQueue<>();

    public NetworkOption networkOption;

    /**
     * Required for any request whose isAuth() is true; execute fails such requests with
     * CLIENT_INIT_FAILURE while this is null.
     */
    public IRequestAuth requestAuth;

    @Override
    public void init(NetworkOption option) {
        this.networkOption = option;
        OkHttpInterceptor interceptor = new OkHttpInterceptor.Builder()
                .setOption(option)
                .build();
        // With retryOnConnectionFailure off, a connection failure goes straight to onFailure
        // instead of being retried by OkHttp.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder().retryOnConnectionFailure(false);
        okHttpClient = okBuilder
                .addInterceptor(interceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        Logger.logInfo(logTag, "OkHttpRequestClient.init-->OK");
    }

    @Override
    public void setAuth(IRequestAuth auth) {
        this.requestAuth = auth;
    }

    @Override
    public <R> void send(SendRequest sendRequest, AsyncCallback<RestResult<R>, Error> callback) {
        execute(sendRequest, null, callback);
    }

    /**
     * Cancelled enqueued calls end in OkHttp's onFailure, so their callbacks receive
     * CLIENT_OK_HTTP_ON_FAILURE. Clearing the queue also drops requests waiting for a token
     * refresh, so they are never resent.
     */
    public void cancelAll() {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }

        tokenExpiredQueue.clear();
    }

    /**
     * Send HTTP request after auth check
     *
     * @param request      send request
     * @param type         parse json data type token
     * @param jsonParser   parse rest result json data
     * @param callback     response callback
     */
    public final <R> void sendRequest(SendRequest request, JsonParser<RestResult<R>> jsonParser, Type type, AsyncCallback<RestResult<R>, Error> callback) {
        String urlPath = request.getPath();

        // An auth request fails with CLIENT_NOT_LOGGED_IN before any network call when the user is
        // not authenticated.
        if (request.isAuth()) {
            if (!requestAuth.isAuthenticated()) {
                if (callback != null) {
                    callback.sendFailureMessage(new Error(ErrorCode.CLIENT_NOT_LOGGED_IN, "not login"));
                }
                return;
            }

            Map<String, String> authParams = requestAuth.getAuthHeaders();
            if (authParams != null && !authParams.isEmpty()) {
                // Auth values are merged into the request's params, not its headers. They
                // therefore travel wherever params go: the body built by RequestUtils for POST,
                // and the query string for GET.
                request.addParam(authParams);
            }
        }

        Request httpRequest = null;
        // Method matching is exact and case-sensitive. Anything other than "POST" or "GET" leaves
        // httpRequest null and fails with code 3003.
        if (request.getMethod().equals("POST")) {
            RequestBody requestBody = RequestUtils.buildRequestBody(request);
            httpRequest = new Request.Builder()
                    .url(urlPath)
                    .headers(RequestUtils.buildHeaders(request.getHeaders()))
                    .post(requestBody)
                    .build();

        } else if (request.getMethod().equals("GET")) {
            urlPath = RequestUtils.appendQueryParams(urlPath, request.getParams());
            httpRequest = new Request.Builder()
                    .url(urlPath)
                    .headers(RequestUtils.buildHeaders(request.getHeaders()))
                    .build();
        }

        if (httpRequest == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(3003, "request is null"));
            }
            return;
        }

        final Request finalHttpRequest = httpRequest;
        okHttpClient.newCall(finalHttpRequest).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The query is stripped from the logged URL, so GET parameters, auth values
                // included, are not written to this log.
                Logger.logError(logTag, "onFailure url=" + finalHttpRequest.url().newBuilder().query(null).build() + ", IOException=" + ExceptionUtils.getStackMessage(e));

                if (callback != null) {
                    callback.sendFailureMessage(new Error(ErrorCode.CLIENT_OK_HTTP_ON_FAILURE, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status outside 200-299 is reported with the HTTP status as the error code.
                // The response is closed here because its body is never read.
                if (!response.isSuccessful()) {
                    Logger.logError(logTag, "onResponse url=" + finalHttpRequest.url().newBuilder().query(null).build() + ", response=" + response.code() + ", message=" + response.message());
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(response.code(), ""));
                    }
                    response.close();
                    return;
                }

                ResponseBody responseBody = response.body();
                String bodyValue = "";
                // With a null body, neither success nor failure reaches the callback.
                if (responseBody != null) {
                    try {
                        // string() reads and closes the body. This still works after the
                        // interceptor because the interceptor read only a clone of the buffered
                        // body.
                        bodyValue = responseBody.string();
                        parseResponse(request, bodyValue, jsonParser, type, callback);

                    } catch (Exception e) {
                        Logger.logError(logTag, "url= " + finalHttpRequest.url().newBuilder().query(null).build() + ", ResponseBody parse fail:" + e + "-->" + bodyValue);
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(1001, e.getMessage()));
                        }
                    }
                }
            }
        });
    }

    public final <R> void parseResponse(SendRequest request, String json, JsonParser<RestResult<R>> jsonParser, Type type, AsyncCallback<RestResult<R>, Error> callback) {
        if (TextUtils.isEmpty(json)) {
            Error error = new Error("response is null");
            callback.sendFailureMessage(error);
            return;
        }

        Gson gson = new Gson();
        // type comes from execute's reflection or from a queued entry, and Gson builds the whole
        // RestResult<R> from it.
        RestResult<R> restResult = gson.fromJson(json, type);
        if (restResult == null) {
            Error error = new Error(ErrorCode.CLIENT_JSON_PARSER_FAILURE, "json parser fail");
            Logger.logError(logTag, "restResult is null " + error);
            if(callback != null) {
                callback.sendFailureMessage(error);
            }
            return;
        }

        // On success, a supplied jsonParser re-parses the full JSON text, and its result is
        // delivered instead of the Gson object.
        if (restResult.isSuccess()) {
            if (jsonParser != null) {
                if(callback != null) {
                    callback.sendSuccessMessage(jsonParser.parse(json));
                }
            } else {
                if(callback != null) {
                    callback.sendSuccessMessage(restResult);
                }
            }

        } else if (restResult.getCode() == 100402
                || restResult.getCode() == 100404
                || restResult.getCode() == 100405) {
            Error error = new Error(restResult.getCode(), "Invalid Token");
            Logger.logError(logTag, "serviceToken is invalid error=" + error);

            // These three codes count as an invalid token. onUnauthorized cancels every call,
            // empties the retry queue and clears auth before the caller is told.
            onUnauthorized();

            if (callback != null) {
                callback.sendFailureMessage(error);
            }

        } else if (restResult.getCode() == 100403) {
            Logger.logError(logTag, "serviceToken is expired path=" + request.getPath());

            // handle expired token
            if (requestAuth != null) {
                // add tokenExpiredQueue
                RequestTokenExpired requestTokenExpired = new RequestTokenExpired();
                // The request is parked with its parser, type and callback. The callback here is
                // normally execute's wrapper, so a later retry still reports to the original
                // caller.
                requestTokenExpired.setRequest(request);
                requestTokenExpired.setJsonParser(jsonParser);
                requestTokenExpired.setType(type);
                requestTokenExpired.setCallback(callback);
                tokenExpiredQueue.add(requestTokenExpired);

                Logger.logError(logTag, "requestTokenExpiredQueue size:" + tokenExpiredQueue.size());

                // Each 100403 reply starts its own refresh. Success is signalled through
                // sendFailureMessage with CLIENT_REFRESH_TOKEN_SUCCESS, and execute's wrapper
                // resends the queue when it receives code 2000.
                requestAuth.refreshToken(new AsyncCallback<Void, Error>() {

                    @Override
                    public void onSuccess(Void data) {
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(ErrorCode.CLIENT_REFRESH_TOKEN_SUCCESS, "refresh token success"));
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        // A failed refresh cancels all calls, empties the queue and clears auth,
                        // then passes the refresh error on.
                        notifyUnauthorized();

                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            } else if (callback != null) {
                // Without requestAuth no refresh is attempted; the caller gets the 100403 code
                // with the message "token expired".
                callback.sendFailureMessage(new Error(restResult.getCode(), "token expired"));
            }
        } else {
            // Any other code becomes a ServerError carrying the server's code and msg.
            ServerError error = new ServerError(restResult.getCode(), restResult.getMsg());
            Logger.logError(logTag, "server error=" + error);

            if (callback != null) {
                callback.sendFailureMessage(error);
            }
        }
    }

    private void notifyUnauthorized() {
        onUnauthorized();
    }

    public final void onUnauthorized() {
        Logger.logError(logTag, "unAuthorized");

        // clear token info
        cancelAll();
        if (requestAuth != null) {
            requestAuth.clearAuth();
        }
    }

    public <R> void execute(SendRequest request, JsonParser<RestResult<R>> jsonParser, AsyncCallback<RestResult<R>, Error> callback) {
        // Outside debug mode, a path for which ProxyUtils.shouldProxy returns true is only logged;
        // the request still goes ahead.
        if (!networkOption.isDebug() && ProxyUtils.shouldProxy(request.getPath())) {
            Logger.logError(logTag, "using proxy fail:" + request.getPath());
        }

        // check auth handler
        if (request.isAuth() && requestAuth == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(ErrorCode.CLIENT_INIT_FAILURE, "client init error"));
            }
            return;
        }

        Type type = null;
        ParameterizedType genericSuperclass = null;
        if (callback != null) {
            // Reads the type arguments of the callback class's direct superclass. For new
            // AsyncCallback<RestResult<User>, Error>() {...}, types[0] is RestResult<User>, which
            // parseResponse hands to Gson. The superclass must be parameterized for the cast to
            // succeed; with a null callback the type stays null.
            genericSuperclass = (ParameterizedType) callback.getClass().getGenericSuperclass();
        }

        Type[] types = genericSuperclass != null ? genericSuperclass.getActualTypeArguments() : new Type[0];
        if (types.length <= 0) {
            Logger.logError(logTag, "callback Type is null");
        }

        // The caller's callback is wrapped so that the refresh-success signal is caught here and
        // not passed on.
        sendRequest(request, jsonParser, types.length > 0 ? types[0] : type, new AsyncCallback<RestResult<R>, Error>() {

            @Override
            public void onFailure(Error error) {
                // Code 2000 drains the whole queue, including requests parked by other calls, and
                // resends each one with its stored parser, type and callback.
                if (error.getCode() == 2000) {
                    Logger.logInfo(logTag, "refresh serviceToken success, requestTokenExpiredQueue size:" + tokenExpiredQueue.size());

                    // retry request
                    RequestTokenExpired requestTokenExpired;
                    // poll removes each entry before it is resent. Because sendRequest only
                    // enqueues the call, the loop does not wait for any reply.
                    while ((requestTokenExpired = tokenExpiredQueue.poll()) != null) {
                        Logger.logInfo(logTag, "retry request:" + requestTokenExpired.getRequest().getPath());
                        // retry
                        retryRequest(requestTokenExpired.getRequest(), requestTokenExpired.getJsonParser(), requestTokenExpired.getType(), requestTokenExpired.getCallback());
                    }
                    Logger.logInfo(logTag, "already retry all request:" + tokenExpiredQueue.size());
                } else {
                    // Every other error goes to the caller unchanged.
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            }

            @Override
            public void onSuccess(RestResult<R> result) {
                if (callback != null) {
                    callback.sendSuccessMessage(result);
                }
            }
        });
    }

    /**
     * Skips execute's auth-handler check and type lookup and reuses the stored type; the
     * authentication check and auth params in sendRequest still apply.
     */
    private <R> void retryRequest(SendRequest pushRequest, JsonParser<RestResult<R>> jsonParser, Type type, AsyncCallback<RestResult<R>, Error> callback) {
        sendRequest(pushRequest, jsonParser, type, callback);
    }
}
