/*
 * Holds a device message with id, type and nested content of a json id and two urls.
 */
package com.ralvalia.groot.device.band.model.entity;

public class GetDeviceMsgsResult {
    public String id;
    public String type;
    public Content content;

    public static class Content{
        public int jsonId;
        public String jsonUrl;
        public String imgUrl;
    }
}
