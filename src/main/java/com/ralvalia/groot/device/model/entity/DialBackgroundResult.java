/*
 * Holds one class of dial backgrounds parsed by Gson: a class id and name plus a list of
 * Background items, each with a name, url, id and localPath. The getters turn a missing list or
 * string into an empty one instead of returning null.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DialBackgroundResult {

    /**
     * The JSON key classid maps to classId, which stays 0 when the key is missing.
     */
    @SerializedName("classid")
    private int classId;
    private String name;
    private List<Background> bgs;

    /**
     * The empty list returned for null is not kept, so adding to it changes nothing; use setBgs
     * instead.
     */
    public List<Background> getBgs() {
        return bgs == null ? new ArrayList<>() : bgs;
    }

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setBgs(List<Background> bgs) {
        this.bgs = bgs;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class Background {

        private String name;
        private String url;
        private int id;
        private String localPath;

        public int getId() {
            return id;
        }

        public String getLocalPath() {
            return localPath == null ? "" : localPath;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
