/*
 * Adds configured headers to every outgoing OkHttp request and writes one log entry per response.
 * intercept copies the request, swaps in the option's User-Agent when it is non-empty and appends
 * the option's extra headers. proceedWithLogging then collects the request parameters as
 * "name=value " pairs, logging values whose names appear in sensitiveKeys as "**". It sends the
 * request down the chain and logs the URL, request headers, parameters, the X-REQUEST-ID response
 * header, the response body text and the round-trip time. Instances come only from the nested
 * Builder, which hands its NetworkOption to the interceptor through setOption.
 */
package com.ralvalia.groot.lib.component.network.okhttp;

import android.text.TextUtils;

import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.log.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpInterceptor implements Interceptor {

    public static String logTag = "groot-okhttp-interceptor";

    public NetworkOption networkOption;

    /**
     * Parameter names whose values are logged as "**". Matching uses List.contains, so it is exact
     * and case-sensitive. The list is public, so callers can add names.
     */
    public List<String> sensitiveKeys;

    /**
     * Private, so instances come from Builder. It seeds the four masked names before setOption
     * attaches the option.
     */
    private OkHttpInterceptor() {
        sensitiveKeys = new ArrayList<>();
        sensitiveKeys.add("service_token");
        sensitiveKeys.add("password");
        sensitiveKeys.add("old_password");
        sensitiveKeys.add("new_password");
    }

    /**
     * Parameter collection sits inside a try, so a failure while reading the request (for example
     * while copying a multipart part) is logged and the request is still sent. Only chain.proceed
     * and the response logging can throw to the caller.
     */
    public final Response proceedWithLogging(Chain chain, Request request) throws IOException {
        StringBuilder param = new StringBuilder();
        String url = "";
        try {
            // Method names are compared ignoring case. Any method other than GET or POST leaves
            // param empty and url as an empty string in the log.
            if (request.method().equalsIgnoreCase("GET")) {
                // get请求
                for (int i = 0; i < request.url().querySize(); i++) {
                    // Each query pair is masked by name. Example: ?user=a&password=x yields param
                    // "user=a password=** ".
                    if (sensitiveKeys.contains(request.url().queryParameterName(i))) {
                        param.append(request.url().queryParameterName(i)).append("=").append("**").append(" ");
                    } else {
                        param.append(request.url().queryParameterName(i)).append("=").append(request.url().queryParameterValue(i)).append(" ");
                    }
                }
                // The query is logged masked in param, so the url is logged without it.
                url = request.url().newBuilder().query(null).build().uri().toString();

            } else if (request.method().equalsIgnoreCase("POST")){
                // 解析请求的参数
                RequestBody body = request.body();
                // For POST the full URL, query string included, is logged as is; only body fields
                // are masked.
                url = request.url().uri().toString();

                // Only form and multipart bodies are inspected; any other body type, such as raw
                // JSON, adds nothing to param.
                if (body instanceof FormBody) {
                    FormBody formBody = (FormBody) body;
                    for (int i = 0; i < formBody.size(); i++) {
                        if (sensitiveKeys.contains(formBody.name(i))) {
                            param.append(formBody.name(i)).append("=").append("**").append(" ");
                        } else {
                            param.append(formBody.name(i)).append("=").append(formBody.value(i)).append(" ");
                        }
                    }
                    // A form body also gets this extra one-line entry before the request is sent.
                    Logger.logInfo(logTag, "url:" + request.url().uri() + " " + param.toString());

                } else if (body instanceof MultipartBody) {
                    MultipartBody multipartBody = (MultipartBody) body;

                    // Both maps are HashMaps, so fields appear in no fixed order and a repeated
                    // name keeps only its last value.
                    Map<String, String> textMap = new HashMap<>();
                    Map<String, String> fileMap = new HashMap<>();
                    for (MultipartBody.Part item : multipartBody.parts()) {
                        RequestBody partBody = item.body();
                        Headers headers = item.headers();
                        // Parts without headers are skipped; otherwise the first header is read as
                        // the part's disposition.
                        if (headers == null || headers.size() <= 0) {
                            continue;
                        }
                        // Spaces and quotes are stripped before splitting on ';'. Example:
                        // form-data; name="password" becomes form-data;name=password, two pieces,
                        // so the text branch records key password. form-data; name="file";
                        // filename="a.jpg" gives three pieces and records file=a.jpg.
                        String headerValue0 = headers.value(0);
                        headerValue0 = headerValue0.replace(" ", "");
                        headerValue0 = headerValue0.replace("\"", "");
                        String[] headerValueArr = headerValue0.split(";");
                        if (headerValueArr.length == 2) {
                            String[] datas = headerValueArr[1].split("=");
                            // Text parts are copied only when contentLength is below 1024; an
                            // unknown length of -1 also passes. Larger text parts are left out of
                            // the log.
                            if (datas.length > 1 && partBody.contentLength() < 1024) {
                                // 把数据写到内存
                                String value = datas[1];
                                Buffer buffer = new Buffer();
                                // The part is serialized into a separate in-memory buffer and
                                // decoded as UTF-8.
                                partBody.writeTo(buffer);
                                textMap.put(value, buffer.readUtf8());
                            }

                        } else if (headerValueArr.length == 3) {
                            String[] datas = headerValueArr[1].split("=");
                            String[] names = headerValueArr[2].split("=");
                            String key = "", value = "";
                            if (datas.length > 1) {
                                key = datas[1];
                            }
                            if (names.length > 1) {
                                value = names[1];
                            }
                            // File parts log only the file name against the field name, never the
                            // file content. A missing name or filename leaves an empty string.
                            fileMap.put(key, value);
                        }
                    }

                    // The same masking applies to text fields and to file fields, keyed by field
                    // name.
                    for (String key : textMap.keySet()) {
                        if (sensitiveKeys.contains(key)) {
                            param.append(key).append("=").append("**").append(" ");
                        } else {
                            param.append(key).append("=").append(textMap.get(key)).append(" ");
                        }
                    }
                    for (String key : fileMap.keySet()) {
                        if (sensitiveKeys.contains(key)) {
                            param.append(key).append("=").append("**").append(" ");
                        } else {
                            param.append(key).append("=").append(fileMap.get(key)).append(" ");
                        }
                    }

                }
            }

        } catch (Exception e) {
            Logger.logError(logTag, "doRequest Exception:" + ExceptionUtils.getStackMessage(e));
        }

        // chain.proceed is outside the try, so network IOExceptions propagate unchanged.
        Response response = chain.proceed(request);

        // 获取返回值
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            // request(Long.MAX_VALUE) pulls the whole body into the source's buffer. Reading a
            // clone leaves that buffer intact, so the caller can still read the body afterwards.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            String responseBodyString = buffer.clone().readString(StandardCharsets.UTF_8);

            // Headers.toString puts each header as "Name: value" on its own line. For "A: 1\nB:
            // 2\n" the replaces give "A=1&B=2&", and the substring drops the trailing "&". The
            // isEmpty check keeps substring from running on an empty string.
            String headerParam = request.headers().toString().replace("\n", "&").replace(": ", "=");
            headerParam = TextUtils.isEmpty(headerParam) ? headerParam : headerParam.substring(0, headerParam.length() - 1);
            // time is receivedResponseAtMillis minus sentRequestAtMillis, both recorded by OkHttp.
            String line = "|------------------------------------------------------------------------------------------------------\r\n" +
                    "|      url:" + url + "\r\n" +
                    "|   header:" + headerParam + "\r\n" +
                    "|    param:" + param.toString() + "\r\n" +
                    "|requestId:" + response.headers().get("X-REQUEST-ID") + "\r\n" +
                    "|  content:" + responseBodyString + "\r\n" +
                    "|     time:" + (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms\r\n" +
                    "|------------------------------------------------------------------------------------------------------";

            Logger.logInfo(logTag, "response-->\r\n" + line);

        } else {
            Logger.logError(logTag, "response-->responseBody is null\r\n");
        }

        return response;
    }

    /**
     * Interceptor transform request
     *
     * @param chain interceptors Chain
     * @return new response
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Works on a builder copy of the chain's request; the original request object is left as
        // it was.
        Request.Builder builder = chain.request().newBuilder();

        if (!TextUtils.isEmpty(networkOption.getUserAgent())) {
            // removeHeader before addHeader leaves exactly one User-Agent, replacing any already
            // set.
            builder.removeHeader("User-Agent").addHeader("User-Agent", networkOption.getUserAgent());
        }

        if (networkOption.getHeaders() != null && !networkOption.getHeaders().isEmpty()) {
            for (String key : networkOption.getHeaders().keySet()) {
                // addHeader appends, so a name already present on the request ends up with two
                // values rather than being replaced.
                builder.addHeader(key, networkOption.getHeaders().get(key));
            }
        }

        Request request = builder.build();

        return proceedWithLogging(chain, request);
    }

    /**
     * Lets Builder set the option on an instance made through the private constructor; build
     * ignores the returned value.
     */
    private static NetworkOption setOption(OkHttpInterceptor withoutCache, NetworkOption option) {
        withoutCache.networkOption = option;
        return option;
    }

    /**
     * Collects the NetworkOption. build copies whatever the builder holds at that moment, which is
     * null if setOption was never called.
     */
    public static final class Builder {

        public NetworkOption networkOption;

        public Builder() {
        }

        public Builder setOption(NetworkOption option) {
            this.networkOption = option;
            return this;
        }

        public OkHttpInterceptor build() {
            OkHttpInterceptor interceptor = new OkHttpInterceptor();
            OkHttpInterceptor.setOption(interceptor, this.networkOption);
            return interceptor;
        }
    }
}
