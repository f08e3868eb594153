/*
 * A Gson model holding upload credentials, a bucket, an endpoint and a file name, plus an int code
 * and raw_data_id. SerializedName maps the capitalized keys AccessKeyId, AccessKeySecret and
 * SecurityToken, and the snake_case raw_data_id; the other fields match by name. String getters
 * return "" for null. The int fields stay 0 when their key is absent.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

public class RawDataCreateResult {
    @SerializedName("AccessKeyId")
    private String accessKeyId;
    @SerializedName("AccessKeySecret")
    private String accessKeySecret;
    private String bucket;
    /**
     * An int here, unlike OssToken, where code is a String; it is 0 if the JSON omits it.
     */
    private int code;
    private String endpoint;
    private String filename;
    /**
     * Filled from the JSON key raw_data_id.
     */
    @SerializedName("raw_data_id")
    private int rawDataId;
    @SerializedName("SecurityToken")
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId == null ? "" : accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret == null ? "" : accessKeySecret;
    }

    public String getBucket() {
        return bucket == null ? "" : bucket;
    }

    public int getCode() {
        return code;
    }

    public String getEndpoint() {
        return endpoint == null ? "" : endpoint;
    }

    public String getFilename() {
        return filename == null ? "" : filename;
    }

    public int getRawDataId() {
        return rawDataId;
    }

    public String getSecurityToken() {
        return securityToken == null ? "" : securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setRawDataId(int rawDataId) {
        this.rawDataId = rawDataId;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
