/*
 * Extends the dial model with the settings of a custom dial: a color string, local and faceType
 * ints, a thumbnail, and output paths for a tar file and a gif file.
 */
package com.ralvalia.groot.global.model.entity;

/**
 * @desc 自定义表盘 model 类
 **/
public class DeviceDialCustomInfo extends DeviceDialInfo {

    private String color;
    private int local;
    private String thumbnail;
    private int faceType;
    private String tarOutputPath;
    private String gifOutputPath;

    /**
     * Unlike the other dial models, none of these getters replaces null, so any unset string comes
     * back as null.
     */
    public String getColor() {
        return color;
    }

    public int getFaceType() {
        return faceType;
    }

    public String getGifOutputPath() {
        return gifOutputPath;
    }

    public int getLocal() {
        return local;
    }

    public String getTarOutputPath() {
        return tarOutputPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public void setGifOutputPath(String gifOutputPath) {
        this.gifOutputPath = gifOutputPath;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setTarOutputPath(String tarOutputPath) {
        this.tarOutputPath = tarOutputPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
