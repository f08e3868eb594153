/*
 * A Gson model for an image style. The snake_case JSON keys img_name, img_type and img_url map
 * onto the camel-case fields, and id matches by its own name. Getters return raw values, so name,
 * type and URL may be null.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

public class PictureStyle {
    private int id;
    @SerializedName("img_name")
    private String imgName;
    @SerializedName("img_type")
    private Integer imgType;
    @SerializedName("img_url")
    private String imgUrl;

    /**
     * id is a primitive int that is boxed on get. setId unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public String getImgName() {
        return imgName;
    }

    public Integer getImgType() {
        return imgType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgType(Integer imgType) {
        this.imgType = imgType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
