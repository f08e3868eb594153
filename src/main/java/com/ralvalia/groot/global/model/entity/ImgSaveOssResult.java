/*
 * Gson-mapped result carrying a status code, an endpoint, a bucket, access credentials and lists
 * of file names and URLs; the capitalized JSON keys and the singular "filename" key map onto the
 * annotated fields.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImgSaveOssResult {

    public int code;
    public String endpoint;

    @SerializedName("AccessKeyId")
    public String accessKeyId;

    @SerializedName("SecurityToken")
    public String securityToken;

    @SerializedName("AccessKeySecret")
    public String accessKeySecret;
    public String bucket;

    @SerializedName("filename")
    public List<String> filenameList;

    public List<String> url;
}
