/*
 * Holds an integer result code and a url string; until set they stay 0 and null.
 */
package com.ralvalia.groot.user.model.entity;

public class UploadHeadiconResult {

    public int code;
    public String url;

}
