/*
 * Gson-mapped screen display settings: image URL, jump URL, a show_time array of numbers,
 * show_type, pid and keep_time. Alongside these are fields without a JSON alias for a local path,
 * a shown date and a shown-once flag. The getters return fields as stored, so the strings may be
 * null.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

public class ScreenConfig {
    @SerializedName("img_url")
    private String imgUrl;
    private String localPath;
    @SerializedName("jump_url")
    private String jumpUrl;
    private String showedDate;
    private boolean isOneShowed;
    @SerializedName("show_time")
    private double[] showTime;
    @SerializedName("show_type")
    private int showType;
    private int pid;
    /**
     * Defaults to 3. Because the class has an implicit no-arg constructor, Gson runs this
     * initializer and keeps the 3 when keep_time is missing from the JSON.
     */
    @SerializedName("keep_time")
    private int keepTime = 3;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getKeepTime() {
        return keepTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getPid() {
        return pid;
    }

    /**
     * Returns the internal array itself, so changing its elements changes this config.
     */
    public double[] getShowTime() {
        return showTime;
    }

    public int getShowType() {
        return showType;
    }

    public String getShowedDate() {
        return showedDate;
    }

    public boolean isOneShowed() {
        return isOneShowed;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setOneShowed(boolean oneShowed) {
        isOneShowed = oneShowed;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setShowTime(double[] showTime) {
        this.showTime = showTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setShowedDate(String showedDate) {
        this.showedDate = showedDate;
    }
}
