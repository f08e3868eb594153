/*
 * Holds the fields of an object-storage access token: key id, secret, security token, bucket,
 * endpoint, code, and lists of file names and URLs. It is a plain holder with no logic beyond null
 * handling. String getters turn null into "". List getters turn null into a new empty ArrayList.
 */
package com.ralvalia.groot.device.model.entity;

import java.util.ArrayList;
import java.util.List;

public class OssToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    private String code;
    private String endpoint;
    private List<String> filename;
    private String securityToken;
    private List<String> url;

    public String getAccessKeyId() {
        return accessKeyId == null ? "" : accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret == null ? "" : accessKeySecret;
    }

    public String getBucket() {
        return bucket == null ? "" : bucket;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getEndpoint() {
        return endpoint == null ? "" : endpoint;
    }

    public List<String> getFilename() {
        // The empty list returned for a null field is not kept, so items added to it vanish; call
        // setFilename to store a list.
        return filename == null ? new ArrayList<>() : filename;
    }

    public String getSecurityToken() {
        return securityToken == null ? "" : securityToken;
    }

    public List<String> getUrl() {
        // Same as getFilename: adding to the returned list has no effect while url is null.
        return url == null ? new ArrayList<>() : url;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFilename(List<String> filename) {
        this.filename = filename;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
