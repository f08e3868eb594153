/*
 * Builds the strategy request for one slot and returns the raw response body. SIM identifiers,
 * network MCC/MNC, device identifier, phone type, app id, the verify flag, a random trace id and a
 * fixed version code are collected into query parameters. When a signer can sign, the joined query
 * is signed and the signature is added. A User-Agent is built from Build fields and the package
 * name, and only a 200 response with a body is accepted.
 */
package com.xiaomi.phonenum.obtain;

import android.os.Build;
import android.util.Base64;

import com.xiaomi.phonenum.Constant;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.FidSignUtil;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;
import com.xiaomi.phonenum.utils.MapUtil;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ObtainStrategyFetcher {

    private static final String TAG = "ObtainStrategy";
    private Logger logger = LoggerManager.getLogger();

    /**
     * Null keys or values are dropped, so absent SIM fields are left out of the query instead of
     * being sent empty.
     */
    private static void putToMap(Map<String, String> map, String key, String value) {
        if (key != null && value != null)
            map.put(key, value);
    }

    public String fetch(int slotId, boolean needVerify, ObtainHandler obtainHandler) throws IOException {
        Map<String, String> params = new HashMap<>();

        // A UUID without dashes is 32 hex characters, and only the first 15 are kept. The value is
        // logged at info level for correlation.
        String traceId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15);

        PhoneUtil phoneUtil = obtainHandler.phoneUtil;
        Sim sim = phoneUtil.getSim(slotId);
        // A null Sim leaves out all four SIM parameters, but the request is still sent.
        if (sim != null) {
            putToMap(params, "iccid", sim.iccid);
            putToMap(params, "imsi", sim.imsi);
            putToMap(params, "simMccmnc", sim.mccmnc);
            putToMap(params, "line1Number", sim.line1Number);
        }

        putToMap(params, "networkMccmnc", phoneUtil.getNetworkMccMnc(slotId));
        putToMap(params, "appId", obtainHandler.appId);
        putToMap(params, "needVerify", needVerify ? "1" : "0");
        putToMap(params, "imei", phoneUtil.getImei());
        // Concatenating with an empty string turns the int phone type into its decimal text.
        putToMap(params, "phoneType", phoneUtil.getPhoneType(slotId) + "");
        putToMap(params, "traceId", traceId);
        putToMap(params, "versionCode", "2");
        try {
            FidSignUtil.IFidSigner fidSigner = FidSignUtil.getFidSigner();
            if (fidSigner != null && fidSigner.canSign()) {
                // The signature covers every parameter present at this point. fidSign is added
                // afterwards, so it is not part of the signed content.
                byte[] content = MapUtil.joinToQuery(params).getBytes("utf-8");
                byte[] fingerSignBytes = fidSigner.sign(content);
                // URL-safe Base64 without line wrapping fits the signature into a query value.
                String signBytes = Base64.encodeToString(fingerSignBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                putToMap(params, "fidSign", signBytes);
            }

        } catch (FidSignUtil.FidSignException e) {
            // A signing failure is only logged, and the request goes out unsigned.
            logger.e(TAG, "FidSign failed", e);
        }

        // The query is rebuilt so that it includes fidSign when a signature was added.
        String queryString = MapUtil.joinToQuery(params);
        logger.d(TAG, "params:" + queryString);

        logger.i(TAG, "**traceId**:" + traceId);


        Map<String, String> headers = new HashMap<>();

        StringBuilder sb = new StringBuilder();
        sb.append("Android/").append(Build.VERSION.RELEASE);
        sb.append(" SDK_INT/").append(Build.VERSION.SDK_INT);
        sb.append(" BRAND/").append(Build.BRAND);
        sb.append(" PRODUCT/").append(Build.PRODUCT);
        sb.append(" MODEL/").append(Build.MODEL);
        sb.append(" INCREMENTAL/").append(Build.VERSION.INCREMENTAL);
        sb.append(" APP/").append(obtainHandler.context.getPackageName());


        headers.put("User-Agent", sb.toString());
        logger.d(TAG, "User-Agent:" + sb.toString());

        Request request = new Request.Builder().url(Constant.OBTAIN_STRATEGY_URL)
                .appendQuery(queryString)
                .headers(headers)
                .build();
        Response response = obtainHandler.httpFactory.createHttpClient().excute(request);
        // A null response, a non-200 code or a null body all end in the IOException below, which
        // carries the response's string form.
        if (response != null && response.code == 200) {
            String result = response.body;
            if (result != null)
                return result;
        }

        throw new IOException("fetch ObtainStrategy response:" + response);
    }
}
