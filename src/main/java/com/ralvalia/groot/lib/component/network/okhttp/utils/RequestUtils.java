/*
 * Turns maps and SendRequest objects into OkHttp request parts: percent-encoded query strings,
 * header sets that always start with tz and Lang, and form or multipart bodies. appendQueryParams
 * builds on buildQueryString, which builds on urlEncode. Every method is static and keeps no
 * state.
 */
package com.ralvalia.groot.lib.component.network.okhttp.utils;

import android.text.TextUtils;

import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestUtils {

    /**
     * A null charset falls back to ISO-8859-1, and an unknown charset name surfaces as an
     * unchecked IllegalArgumentException.
     */
    public static String urlEncode(String content, String charset) {
        try {
            return URLEncoder.encode(content, charset == null ? "ISO-8859-1" : charset);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Joins encoded key=value pairs with & in the map's iteration order, and a null value still
     * emits its key. For example, {a: "x y", b: null} in UTF-8 gives a=x+y&b=. An empty map gives
     * an empty string.
     */
    public static String buildQueryString(Map<String, String> params, String charset) {
        StringBuilder paramsBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            String encodedKey = urlEncode(key, charset);
            String encodedValue;
            String value = params.get(key);
            if (value != null) {
                encodedValue = urlEncode(value, charset);
            } else {
                encodedValue = "";
            }
            if (paramsBuilder.length() > 0) {
                paramsBuilder.append("&");
            }
            paramsBuilder.append(encodedKey);
            paramsBuilder.append("=");
            paramsBuilder.append(encodedValue);//如果value值为空，则传空字符串
        }
        return paramsBuilder.toString();
    }

    /**
     * A null map yields null with no common headers, while an empty map still yields tz and Lang.
     * Custom entries are added after the common ones and entries with null values are skipped.
     */
    public static Headers buildHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        Headers.Builder headersBuilder = new Headers.Builder();

        //***  添加公共头部  ***//
        //timezone
        headersBuilder.add("tz", SystemUtil.getTimeZoneID());
        //language
        headersBuilder.add("Lang", LocaleUtil.getSystemLanguage());
        //***  添加公共头部完成  ***//

        //***  添加自定义头部信息  ***//
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value == null) {
                    continue;
                }
                headersBuilder.add(key, value);
            }
        }
        //***  添加自定义头部信息结束  ***//
        return headersBuilder.build();
    }

    /**
     * Uses multipart/form-data when the request has at least one file and x-www-form-urlencoded
     * otherwise. The branches filter params differently: the multipart branch drops pairs with an
     * empty key or value, while the form branch keeps empty-string values and drops only null
     * values or empty keys.
     */
    public static RequestBody buildRequestBody(SendRequest request) {
        RequestBody requestBody;
        // content type:form-data
        if (request.getFiles() != null && !request.getFiles().isEmpty()) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            //添加参数
            if (request.getParams() != null && !request.getParams().isEmpty()) {
                for (String key : request.getParams().keySet()) {
                    String value = request.getParams().get(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    // Each plain field becomes its own part with a hand-built Content-Disposition
                    // header and no content type.
                    bodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                            RequestBody.create(null, value));
                }
            }
            //添加文件
            for (SendRequest.FileParam fileParam : request.getFiles()) {
                // The media type is parsed from the caller's type string, and the file name sent
                // is the local file's name.
                RequestBody fileBody = RequestBody.create(MediaType.parse(fileParam.getType()), fileParam.getFile());
                bodyBuilder.addFormDataPart(fileParam.getKey(), fileParam.getFile().getName(), fileBody);
            }
            requestBody = bodyBuilder.build();
        } else {
            // content type:x-www-form-urlencoded
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            //添加参数
            if (request.getParams() != null && !request.getParams().isEmpty()) {
                for (String key : request.getParams().keySet()) {
                    String value = request.getParams().get(key);
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    bodyBuilder.add(key, value);
                }
            }
            requestBody = bodyBuilder.build();
        }

        return requestBody;
    }

    public static String appendQueryParams(String url, Map<String, String> queryParams) {
        if (queryParams != null && !queryParams.isEmpty()) {
            String query = buildQueryString(queryParams, "UTF-8");
            if (!url.contains("?")) {
                url += "?" + query;
            } else {
                url += "&" + query;
            }
        }
        return url;
    }
}
