/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/** Plain HTTP GET/POST with form parameters, cookies and headers. */
public class SimpleRequest {
    public static StreamContent getAsStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return new StreamContent(new ByteArrayInputStream(request("GET", url, params, cookies, null)));
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return new StringContent(new String(request("GET", url, params, cookies, null), StandardCharsets.UTF_8));
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return new StringContent(new String(request("POST", url, params, null, headers), StandardCharsets.UTF_8));
    }

    static String query(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    static byte[] request(String method, String url, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers) throws IOException, AccessDeniedException, AuthenticationFailureException {
        String q = query(params);
        if ("GET".equals(method) && !q.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + q;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder c = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet()) {
                    c.append(e.getKey()).append('=').append(e.getValue()).append("; ");
                }
                conn.setRequestProperty("Cookie", c.toString());
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(q.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code == 401) {
                throw new AuthenticationFailureException("HTTP 401 " + url);
            }
            if (code == 403) {
                throw new AccessDeniedException("HTTP 403 " + url);
            }
            if (code != 200) {
                throw new IOException("HTTP " + code + " " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    public static class StringContent {
        private final String body;

        public StringContent(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return body;
        }
    }

    public static class StreamContent {
        private final InputStream stream;

        public StreamContent(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }

    public static class MapContent {
        private final JSONObject body;

        public MapContent(String json) throws IOException {
            try {
                body = new JSONObject(json);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        /** A top-level value of the JSON body (numbers as Integer where they fit). */
        public Object getFromBody(String key) {
            Object v = body.opt(key);
            return v instanceof Long && (Long) v == ((Long) v).intValue() ? Integer.valueOf(((Long) v).intValue()) : v;
        }

        public Iterator<String> keys() {
            return body.keys();
        }
    }
}
