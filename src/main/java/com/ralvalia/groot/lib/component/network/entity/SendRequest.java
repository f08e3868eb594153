/*
 * Describes one API call: path, HTTP method, whether it needs user auth, headers, parameters and
 * files to upload. Instances come only from the Builder, whose build step is private, so callers
 * finish with buildAuth or buildOpen; both reject an empty path. The Builder's maps and list are
 * handed over as they are, so a request shares them with its builder.
 */
package com.ralvalia.groot.lib.component.network.entity;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口请求Request
 */

public class SendRequest {

    /**
     * MijiaRequestClient compares getMethod against exactly these two strings. Any other method,
     * including lower-case "post", is rejected there with error 3003.
     */
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    private String path; //请求地址
    private String method; //请求方式
    private boolean isAuth; //接口是否需要用户认证
    private Map<String, String> headers; //自定义Header
    private Map<String, String> params; //请求参数
    private List<FileParam> files; //上传文件

    private SendRequest() {
    }

    public void addFile(FileParam fileParam) {
        files.add(fileParam);
    }

    public void addFiles(List<FileParam> params) {
        // Never true for a request made by the Builder, which always supplies a list. The same
        // holds for the header and param guards below.
        if (files == null) {
            throw new UnsupportedOperationException("files is null");
        }
        files.addAll(params);
    }

    public void addHeader(Map<String, String> headers) {
        if (this.headers == null) {
            throw new UnsupportedOperationException("headers is null");
        }
        this.headers.putAll(headers);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(Map<String, String> params) {
        if (this.params == null) {
            throw new UnsupportedOperationException("params is null");
        }
        this.params.putAll(params);
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public static class Builder {
        private String path;
        /**
         * Default method: buildOpen keeps it, and buildAuth sets POST anyway.
         */
        private String method = "POST";
        private Map<String, String> headers = new HashMap<>();
        private Map<String, String> params = new HashMap<>();
        private List<FileParam> files = new ArrayList<>();

        public Builder addFile(FileParam fileParam) {
            files.add(fileParam);
            return this;
        }

        public Builder addHeader(String key, String value) {
            // A header with an empty key or an empty value is silently dropped. The int overload
            // below checks only the key, and the map overload checks nothing.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                this.headers.put(key, value);
            }
            return this;
        }

        public Builder addHeader(String key, int value) {
            if (!TextUtils.isEmpty(key)) {
                this.headers.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder addHeader(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /**
         * Parameters are not filtered, and a repeated key replaces the earlier value.
         */
        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addParam(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Plain concatenation with no separator added or removed: path("/api", "/list") gives
         * "/api/list".
         */
        public Builder path(String path, String suffix) {
            this.path = path + suffix;
            return this;
        }

        /**
         * Private, so every request goes through buildAuth or buildOpen. A null or empty path
         * throws UnsupportedOperationException.
         */
        private SendRequest build() {
            if (TextUtils.isEmpty(path)) {
                throw new UnsupportedOperationException("path can not be null when SendRequest build");
            }
            SendRequest sendRequest = new SendRequest();
            sendRequest.path = this.path;
            sendRequest.method = this.method;
            sendRequest.headers = this.headers;
            sendRequest.params = this.params;
            sendRequest.files = this.files;
            return sendRequest;
        }

        /**
         * Forces POST and marks the request as needing authentication, whatever method was set.
         */
        public SendRequest buildAuth() {
            SendRequest sendRequest = build();
            sendRequest.method = "POST";
            sendRequest.isAuth = true;
            return sendRequest;
        }

        /**
         * Keeps the builder's method (POST unless changed) and marks the request as not needing
         * authentication.
         */
        public SendRequest buildOpen() {
            SendRequest sendRequest = build();
            sendRequest.isAuth = false;
            return sendRequest;
        }

        public Builder addParam(String key, int value) {
            params.put(key, String.valueOf(value));
            return this;
        }
    }

    /**
     * One file to upload, with its form key and an optional type; a null key or type reads back as
     * "".
     */
    public static class FileParam {
        private String key; // key
        private File file; // file
        private String type; // type

        /**
         * type stays null here, so getType returns "".
         */
        public FileParam(String key, File file) {
            this(key, file, null);
        }

        public FileParam(String key, File file, String type) {
            this.key = key;
            this.file = file;
            this.type = type;
        }

        public File getFile() {
            return file;
        }

        public String getKey() {
            return key == null ? "" : key;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
