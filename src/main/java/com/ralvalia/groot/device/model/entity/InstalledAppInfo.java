package com.ralvalia.groot.device.model.entity;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class InstalledAppInfo implements MultiItemEntity {

    private String name;
    private int img;
    private String appId;
    private Drawable icon;
    private boolean isOpen;

    public String getAppId() {
        return appId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getImg() {
        return img;
    }

    /**
     * View type for a multi-type list adapter: 1 for the app id ralvalia.other.app, 0 for every other
     * id. appId must be set first, because a null appId throws NullPointerException here.
     */
    @Override
    public int getItemType() {
        if (getAppId().equals("ralvalia.other.app")){
            return 1;
        }else {
            return 0;
        }
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
