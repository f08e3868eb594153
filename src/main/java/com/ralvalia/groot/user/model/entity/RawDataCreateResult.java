/*
 * Holds a result code, three capitalised credential keys, bucket, endpoint and file name strings,
 * and an integer raw_data_id. Fields without SerializedName match JSON keys by their own names.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class RawDataCreateResult {

    public int code;
    @SerializedName("AccessKeyId")
    public String accessKeyId;
    @SerializedName("AccessKeySecret")
    public String accessKeySecret;
    @SerializedName("SecurityToken")
    public String securityToken;
    public String bucket;
    public String endpoint;
    public String filename;
    @SerializedName("raw_data_id")
    public int rawDataId;
}
