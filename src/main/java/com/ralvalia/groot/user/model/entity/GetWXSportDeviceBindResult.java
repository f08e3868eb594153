/*
 * Result holding an int code and a url string, both public fields.
 */
package com.ralvalia.groot.user.model.entity;

public class GetWXSportDeviceBindResult {
    public int code;
    public String url;
    public GetWXSportDeviceBindResult() {

    }
}
