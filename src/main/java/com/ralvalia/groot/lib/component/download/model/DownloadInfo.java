/*
 * Mutable record of one download: the local save path, the file size, the MD5 and the network URL.
 * Each String getter returns "" for a field that was never set, so none of them returns null.
 */
package com.ralvalia.groot.lib.component.download.model;

public class DownloadInfo {

    private String localPath; // 本地保存地址
    private long size; // 文件大小
    private String md5; // md5
    private String url; // 网络url

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public String getMd5() {
        return md5 == null ? "" : md5;
    }

    /**
     * size stays 0 until setSize is called.
     */
    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
