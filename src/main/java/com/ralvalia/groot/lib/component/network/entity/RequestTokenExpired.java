/*
 * Bundles the four values MijiaRequestClient.executeRequest works with as one object: the request,
 * an optional result parser, the callback and the Gson target type. Every field starts null and is
 * filled only through its setter, with no checks.
 */
package com.ralvalia.groot.lib.component.network.entity;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.JsonParser;

import java.lang.reflect.Type;

/**
 * The request token expired
 */
public class RequestTokenExpired<R> {
    private SendRequest request;
    private JsonParser<RestResult<R>> jsonParser;
    private AsyncCallback<RestResult<R>, Error> callback;
    /**
     * Matches the Type argument of executeRequest: the full response type that Gson parses the
     * body into, such as RestResult<User>.
     */
    private Type type;

    public AsyncCallback<RestResult<R>, Error> getCallback() {
        return callback;
    }

    public JsonParser<RestResult<R>> getJsonParser() {
        return jsonParser;
    }

    public SendRequest getRequest() {
        return request;
    }

    public Type getType() {
        return type;
    }

    public void setCallback(AsyncCallback<RestResult<R>, Error> callback) {
        this.callback = callback;
    }

    public void setJsonParser(JsonParser<RestResult<R>> jsonParser) {
        this.jsonParser = jsonParser;
    }

    public void setRequest(SendRequest request) {
        this.request = request;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
