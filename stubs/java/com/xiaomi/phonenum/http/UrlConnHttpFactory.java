/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.http;

import com.xiaomi.phonenum.utils.MapUtil;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Plain HttpURLConnection client (the SDK's cellular-network binding is not rebuilt). */
public class UrlConnHttpFactory extends HttpFactory {
    public UrlConnHttpFactory(PhoneUtil phoneUtil) {
    }

    @Override
    public HttpClient createHttpClient() {
        return new HttpClient() {
            @Override
            public Response excute(Request request) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                conn.setConnectTimeout((int) HttpClientConfig.connectTimeoutMs);
                conn.setInstanceFollowRedirects(request.followRedirects);
                for (Map.Entry<String, String> e : request.headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
                try {
                    if (request.formBody != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(MapUtil.joinToQuery(request.formBody).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream is = in) {
                            byte[] buf = new byte[4096];
                            for (int n; (n = is.read(buf)) > 0; ) {
                                body.write(buf, 0, n);
                            }
                        }
                    }
                    return new Response(code, body.toString("UTF-8"));
                } finally {
                    conn.disconnect();
                }
            }
        };
    }
}
