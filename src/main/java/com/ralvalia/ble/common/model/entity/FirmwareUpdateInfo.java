/*
 * A mutable description of one update: two boolean flags, a version string and a list of
 * UpdateItem entries, each holding an id, length, local path, MD5 string and url. Callers fill
 * urlList in place or swap the whole list. Nothing here checks lengths, hashes or urls against one
 * another.
 */
package com.ralvalia.ble.common.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A firmware update: the files to send, each with its id, length, MD5 and local copy.
 */
public class FirmwareUpdateInfo {
    private boolean force;
    private boolean resFull;
    private String version;
    /**
     * Begins empty, so a fresh object reports no files. The getter hands out this same list, and
     * the setter replaces the reference without copying it.
     */
    private List<UpdateItem> urlList = new ArrayList<>();

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isResFull() {
        return resFull;
    }

    public void setResFull(boolean resFull) {
        this.resFull = resFull;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<UpdateItem> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<UpdateItem> urlList) {
        this.urlList = urlList;
    }

    public static class UpdateItem {
        private int id;
        /**
         * Held as an int, so a length above Integer.MAX_VALUE cannot be stored.
         */
        private int length;
        private String localPath;
        /**
         * Kept as the string it is given. No hashing or comparison happens in this class.
         */
        private String md5;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
