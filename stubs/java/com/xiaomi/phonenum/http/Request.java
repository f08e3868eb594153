/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.http;

import java.util.Collections;
import java.util.Map;

public class Request {
    public final String url;
    public final Map<String, String> headers;
    public final Map<String, String> formBody;
    public final boolean followRedirects;

    private Request(Builder b) {
        url = b.url;
        headers = b.headers == null ? Collections.<String, String>emptyMap() : b.headers;
        formBody = b.formBody;
        followRedirects = b.followRedirects;
    }

    @Override
    public String toString() {
        return "Request{" + url + "}";
    }

    public static class Builder {
        private String url;
        private Map<String, String> headers;
        private Map<String, String> formBody;
        private boolean followRedirects;

        public Builder url(String url) { this.url = url; return this; }

        public Builder appendQuery(String query) {
            url = url + (url.contains("?") ? "&" : "?") + query;
            return this;
        }

        public Builder headers(Map<String, String> headers) { this.headers = headers; return this; }
        public Builder formBody(Map<String, String> formBody) { this.formBody = formBody; return this; }
        public Builder followRedirects(boolean follow) { followRedirects = follow; return this; }

        public Request build() {
            return new Request(this);
        }
    }
}
