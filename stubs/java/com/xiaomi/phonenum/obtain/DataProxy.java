/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.http.HttpFactory;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;

import java.io.IOException;
import java.util.Collections;

/** Sends the strategy's request, then hands its reply body to the follow-up URL and returns that answer. */
public class DataProxy {
    private final HttpFactory httpFactory;

    public DataProxy(HttpFactory httpFactory) {
        this.httpFactory = httpFactory;
    }

    public Response excute(int slotId, Request request, String followUpUrl) throws IOException {
        Response first = httpFactory.createHttpClient().excute(request);
        Request followUp = new Request.Builder().url(followUpUrl)
                .formBody(Collections.singletonMap("body", first.body == null ? "" : first.body))
                .build();
        Response response = httpFactory.createHttpClient().excute(followUp);
        if (response.code != 200 || response.body == null) {
            throw new IOException("DataProxy followup response:" + response);
        }
        return response;
    }
}
