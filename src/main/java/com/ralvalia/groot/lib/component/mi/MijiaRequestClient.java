/*
 * Sends SendRequest objects through OkHttp and turns the JSON reply into a RestResult. execute
 * reads the response type from the callback's generic superclass. executeRequest builds a GET or
 * POST OkHttp request and enqueues it. parseMijiaResponse parses the body with Gson and chooses
 * success or failure from the result code. Results reach the caller through sendSuccessMessage or
 * sendFailureMessage. okHttpClient, networkOption and logTag are inherited from
 * OkHttpRequestClient.
 */
package com.ralvalia.groot.lib.component.mi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ErrorCode;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.JsonParser;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.lib.component.network.okhttp.utils.RequestUtils;
import com.ralvalia.groot.lib.log.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MijiaRequestClient extends OkHttpRequestClient {

    /**
     * send never passes a parser, so the parsed RestResult is delivered unchanged.
     */
    @Override
    public <R> void send(SendRequest request, AsyncCallback<RestResult<R>, Error> callback) {
        execute(request, null, callback);
    }

    @Override
    public <R> void execute(SendRequest request, JsonParser<RestResult<R>> jsonParser,
                            final AsyncCallback<RestResult<R>, Error> callback) {
        // The response type comes from the callback object's class. For an anonymous subclass of
        // AsyncCallback<RestResult<User>, Error>, types[0] is RestResult<User>, which Gson later
        // parses the body into.
        ParameterizedType pt = null;
        if (callback != null) {
            pt = ((ParameterizedType) callback.getClass().getGenericSuperclass());
        }
        Type[] types;
        if (pt != null) {
            types = pt.getActualTypeArguments();
        } else {
            types = new Type[0];
        }

        // A null callback leaves no type to read, so the call only logs an error and nothing is
        // sent.
        if (types.length <= 0) {
            Logger.logError(logTag, "callback Type is null");
            return;
        }

        // Forwards both outcomes to the caller's callback through its send methods.
        executeRequest(request, jsonParser, types[0], new AsyncCallback<RestResult<R>, Error>() {
            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<R> restResult) {
                if (callback != null) {
                    callback.sendSuccessMessage(restResult);
                }
            }
        });
    }

    /**
     * Returns as soon as the call is enqueued; results arrive later on OkHttp's callback thread.
     */
    private <R> void executeRequest(final SendRequest request, final JsonParser<RestResult<R>> jsonParser,
                                    final Type type, final AsyncCallback<RestResult<R>, Error> callback) {
        Request okRequest = null;
        String url = request.getPath();

        // Only "POST" and "GET" are recognised, matched exactly. POST keeps the path unchanged and
        // sends a body built from the request. GET appends params to the path as a query string.
        if (request.getMethod().equals("POST")) {
            okRequest = new Request.Builder()
                    .url(url)
                    .headers(RequestUtils.buildHeaders(request.getHeaders()))
                    .post(RequestUtils.buildRequestBody(request))
                    .build();
        } else if (request.getMethod().equals("GET")) {
            okRequest = new Request.Builder()
                    .url(RequestUtils.appendQueryParams(url, request.getParams()))
                    .headers(RequestUtils.buildHeaders(request.getHeaders()))
                    .build();
        }

        // Any other method leaves okRequest null and is reported as error 3003 without a network
        // call.
        if (okRequest == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(3003, "request is null"));
            }
            return;
        }

        final Request finalOkRequest = okRequest;
        okHttpClient.newCall(okRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Logs only the last path segment: a URL ending in "/api/list" is logged
                        // as "/list".
                        String msg = "request url:" + finalOkRequest.url().toString().substring(finalOkRequest.url().toString().lastIndexOf("/"))
                                + " onFailure: " + e;
                        Logger.logError(logTag, msg);
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(ErrorCode.CLIENT_OK_HTTP_ON_FAILURE, e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A non-2xx status is reported as its HTTP code with an empty message. The
                        // response is closed here because its body is never read.
                        if (!response.isSuccessful()) {
                            String msg = "request url:" + finalOkRequest.url().toString().substring(finalOkRequest.url().toString().lastIndexOf("/")) +
                                    " onResponse not success: " + response.code() + " " + response;
                            Logger.logError(logTag, msg);
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(response.code(), ""));
                            }
                            response.close();
                            return;
                        }

                        ResponseBody responseBody = response.body();

                        if (responseBody != null) {
                            String content;
                            try {
                                // string() reads the whole body and closes it, so the body can be
                                // read only once.
                                content = responseBody.string();
                                if (networkOption.isDebug()) {
                                    StringBuilder json = new StringBuilder();
                                    // Debug-only dump of the URL, the raw body and the round-trip
                                    // time. For example, sent at 1000 and received at 1250 gives
                                    // 250ms.
                                    json.append("|------------------------------------------------------------------------------------------------------\n")
                                            .append("|").append("      url:").append(finalOkRequest.url()).append("\n")
                                            .append("|").append("  content:").append(content).append("\n")
                                            .append("|").append("     time:").append(response.receivedResponseAtMillis() - response.sentRequestAtMillis()).append("ms")
                                            .append("\n|------------------------------------------------------------------------------------------------------");
                                    Logger.logDebug(logTag, "response-->\n" + json);
                                }
                                parseMijiaResponse(request, content, jsonParser, type, callback);
                            } catch (Exception e) {
                                // Any exception from reading or parsing becomes error 1001 with
                                // the exception's message. This includes one thrown by the
                                // JsonParser or by the callback.
                                String msg = "ResponseBody parse fail:" + e;
                                Logger.logError(logTag, msg);
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error(1001, e.getMessage()));
                                }
                            }
                        }
                    }
                });
    }

    private <R> void parseMijiaResponse(SendRequest request, String content, JsonParser<RestResult<R>> jsonParser,
                                    Type type, AsyncCallback<RestResult<R>, Error> callback) {
        // An empty body is reported as a failure before Gson is used.
        if (TextUtils.isEmpty(content)) {
            callback.sendFailureMessage(new Error("response is null"));
            return;
        }

        // type is the full RestResult<...> type read from the callback, so the payload is parsed
        // straight into its final type.
        RestResult<R> restResult = new Gson().fromJson(content, type);
        if (restResult == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(ErrorCode.CLIENT_JSON_PARSER_FAILURE, "json parser fail"));
            }
            return;
        }

        // Success means code 0. Any other code is forwarded with the server's code and message.
        if (restResult.isSuccess()) { // api is successful
            if (jsonParser != null) {
                if (callback != null) {
                    // With a parser, only the result field is re-serialised to JSON and handed to
                    // it. The parser's RestResult is then delivered in place of the parsed one.
                    callback.sendSuccessMessage(jsonParser.parse(GSON.toJson(restResult.getResult())));
                }
            } else {
                if (callback != null) {
                    callback.sendSuccessMessage(restResult);
                }
            }
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error(restResult.getCode(), restResult.getMsg()));
            }
        }
    }
}
