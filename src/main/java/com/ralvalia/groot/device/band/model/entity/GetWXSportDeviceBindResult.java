/*
 * Holds a reply's int code and a url string as public fields.
 */
package com.ralvalia.groot.device.band.model.entity;

public class GetWXSportDeviceBindResult {
    public int code;
    public  String url;

}
